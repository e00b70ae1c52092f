// Stand-in for the LiteAV SDK's camera/video view (the SDK renders natively and can't run here).
// A plain FrameLayout: the recorder stand-in shows its preview state in it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
