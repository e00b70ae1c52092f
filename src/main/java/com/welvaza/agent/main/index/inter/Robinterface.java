/*
 * Callback that passes a list position together with the video list entry at that position.
 */
package com.welvaza.agent.main.index.inter;

import com.welvaza.agent.bean.VideoBean;

public interface  Robinterface {
    public void robPosition(int position , VideoBean.DataBean.ListBean listBean);
}
