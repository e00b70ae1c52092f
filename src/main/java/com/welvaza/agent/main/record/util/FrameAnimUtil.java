package com.welvaza.agent.main.record.util;

import com.welvaza.agent.R;

import java.util.Arrays;
import java.util.List;

/**
 * Frame lists for AnimImageView.
 */
public class FrameAnimUtil {

    /**
     * The record button while recording: it pulses through these frames.
     */
    public static List<Integer> getVideoRecordBtnAnim() {
        return Arrays.asList(R.mipmap.record_btn_anim_0, R.mipmap.record_btn_anim_1, R.mipmap.record_btn_anim_2, R.mipmap.record_btn_anim_1);
    }
}
