// Stand-in for the Tencent UGC SDK's recorder types (the SDK is native and can't run here):
// the recording config, the result and the listener the app implements.
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {
    /** Event: a part was paused and saved. */
    public static final int EVT_ID_PAUSE = 1;

    public static class TXUGCCustomConfig {
        public int videoResolution;
        public int videoBitrate;
        public int videoGop;
        public int videoFps;
        public int maxDuration;
        public int minDuration;
        public boolean isFront;
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }
}
