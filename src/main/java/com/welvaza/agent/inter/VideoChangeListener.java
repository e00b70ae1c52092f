/*
 * Receives one VideoBean list item through changeVideo.
 */
package com.welvaza.agent.inter;

import com.welvaza.agent.bean.VideoBean;

public interface VideoChangeListener {
    void changeVideo(VideoBean.DataBean.ListBean bean);
}
