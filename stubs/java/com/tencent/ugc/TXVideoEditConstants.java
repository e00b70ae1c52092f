// Stand-in for the Tencent UGC SDK's editor parameter and result types.
package com.tencent.ugc;

import android.widget.FrameLayout;

public class TXVideoEditConstants {
    public static final int PREVIEW_RENDER_MODE_FILL_SCREEN = 1;

    public static class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode;
    }

    public static class TXGenerateResult {
        public int retCode;
        public String descMsg;

        @Override
        public String toString() {
            return "TXGenerateResult{retCode=" + retCode + ", descMsg=" + descMsg + "}";
        }
    }

    public static class TXThumbnail {
        public int count;
        public int width;
        public int height;
    }
}
