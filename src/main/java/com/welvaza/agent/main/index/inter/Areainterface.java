/*
 * Callback through which a view reports the chosen area's list position.
 */
package com.welvaza.agent.main.index.inter;

public interface  Areainterface {
    public void selectAreaPosition(int position);
}
