/*
 * Callback through which a view reports the chosen distance option's position.
 */
package com.welvaza.agent.main.index.inter;

public interface  DistanceInterface {
    public void selectDistancePosition(int position);
}
