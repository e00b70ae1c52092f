/*
 * Callback through which a view reports the chosen city's list position.
 */
package com.welvaza.agent.main.index.inter;

public interface  Cityinterface {
    public void selectCityPosition(int position);
}
