/*
 * Plain data holders and a callback for a short-video upload: a TXPublishParam describes what to
 * send, and progress and the final TXPublishResult come back through ITXVideoPublishListener.
 */
package com.welvaza.agent.main.record.videoupload;

/**
 * 短视频上传的参数、结果与回调
 */
public class TXUGCPublishTypeDef {

    public static class TXPublishParam {
        /** Upload signature handed out by the backend. */
        public String signature;
        public String videoPath;
        /** Optional cover image. */
        public String coverPath;
    }

    public static class TXPublishResult {
        /** 0 on success. */
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    public interface ITXVideoPublishListener {
        /**
         * Both values are byte counts, so the uploaded fraction is uploadBytes / totalBytes.
         */
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
