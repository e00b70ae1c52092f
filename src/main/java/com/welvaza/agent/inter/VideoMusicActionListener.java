/*
 * Receives music row actions: play with the adapter, item and position; use an item; or stop
 * playback.
 */
package com.welvaza.agent.inter;

import com.welvaza.agent.main.record.adapter.MusicAdapter;
import com.welvaza.agent.main.record.bean.MusicBean;

public interface VideoMusicActionListener {

    void onPlayMusic(MusicAdapter musicAdapter, MusicBean.DataBean data, int position);

    void onUseClick(MusicBean.DataBean data);

    void onStopMusic();
}
