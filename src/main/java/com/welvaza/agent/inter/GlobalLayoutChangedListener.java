/*
 * Pairs the adding and removing of a layout listener; implementers supply both steps.
 */
package com.welvaza.agent.inter;

public interface GlobalLayoutChangedListener {
    void addLayoutListener();
    /**
     * 销毁该监听,建议在onDestory调用
     */
    void removeLayoutListener();
}
