/*
 * Runs at most one upload at a time. publishVideo builds a multipart request, wraps it so written
 * bytes are counted, and enqueues it on a shared OkHttp client, holding the call in mCall. Every
 * outcome, including the immediate -2 rejection, goes through complete, which on the main thread
 * clears mCall and hands the result to the listener. Progress is posted to the main thread from
 * the request body as it is written.
 */
package com.welvaza.agent.main.record.videoupload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welvaza.agent.http.HttpUrls;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 短视频上传: posts the video, the optional cover and the signature as a multipart form to the
 * backend's video-upload path and reports progress and the result on the main thread.
 */
public class TXUGCPublish {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener mListener;
    /**
     * Set in publishVideo and cleared only inside complete's main-thread runnable; while it is
     * set, publishVideo returns -1.
     */
    private Call mCall;

    public TXUGCPublish(Context context) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        mListener = listener;
    }

    /**
     * Starts the upload. Returns 0 when it started, -1 while another upload runs, -2 when the
     * signature or the video file is missing (the result then also comes through the listener).
     */
    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        if (mCall != null) {
            return -1;
        }
        // A null path, a missing file or a directory all count as no video.
        File video = param.videoPath == null ? null : new File(param.videoPath);
        if (TextUtils.isEmpty(param.signature) || video == null || !video.isFile()) {
            // The failure is posted, so the listener hears of it after this method has already
            // returned -2.
            complete(failure(-2, "invalid signature or video file"));
            return -2;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("signature", param.signature)
                .addFormDataPart("video", video.getName(), RequestBody.create(MediaType.parse("video/mp4"), video));
        // The cover part is optional and is left out without notice when its path is empty or not
        // a file.
        if (!TextUtils.isEmpty(param.coverPath) && new File(param.coverPath).isFile()) {
            File cover = new File(param.coverPath);
            form.addFormDataPart("cover", cover.getName(), RequestBody.create(MediaType.parse("image/*"), cover));
        }
        Request request = new Request.Builder().url(uploadUrl()).post(new ProgressBody(form.build())).build();
        mCall = CLIENT.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and cancellation both end with code -3; only the message tells
                // them apart.
                complete(failure(-3, call.isCanceled() ? "cancelled" : String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                TXUGCPublishTypeDef.TXPublishResult result;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    result = new TXUGCPublishTypeDef.TXPublishResult();
                    // A reply without a usable code counts as -1, a failure; only code 0 keeps the
                    // returned ids and URLs.
                    result.retCode = json.optInt("code", -1);
                    result.descMsg = json.optString("message");
                    result.videoId = json.optString("videoId");
                    result.videoURL = json.optString("videoURL");
                    result.coverURL = json.optString("coverURL");
                    if (result.retCode != 0) {
                        // Any non-zero code is rebuilt through failure, so the ids are emptied and
                        // only the code and message survive.
                        result = failure(result.retCode, result.descMsg);
                    }
                } catch (Exception e) {
                    // A non-JSON or missing body ends as -4; the finally block still closes the
                    // response.
                    result = failure(-4, "bad reply: " + e.getMessage());
                } finally {
                    response.close();
                }
                complete(result);
            }
        });
        return 0;
    }

    /** Cancels a running upload; it completes with a non-zero code. */
    public void canclePublish() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /** HttpUrls.HOST's scheme, host and port + "/vod/upload". */
    static String uploadUrl() {
        // Only the scheme and authority are kept, so any path in HOST is dropped: a host ending in
        // /api/ still posts to /vod/upload at the root.
        Uri host = Uri.parse(HttpUrls.HOST);
        return host.getScheme() + "://" + host.getEncodedAuthority() + "/vod/upload";
    }

    /** A failed result carries empty ids, so the callers' follow-up requests stay well-formed. */
    private static TXUGCPublishTypeDef.TXPublishResult failure(int code, String msg) {
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        result.retCode = code;
        result.descMsg = msg;
        result.videoId = "";
        result.videoURL = "";
        result.coverURL = "";
        return result;
    }

    private void complete(final TXUGCPublishTypeDef.TXPublishResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCall = null;
                if (mListener != null) {
                    mListener.onPublishComplete(result);
                }
            }
        });
    }

    /** Counts the bytes written and reports them on the main thread. */
    private class ProgressBody extends RequestBody {
        private final RequestBody mBody;

        ProgressBody(RequestBody body) {
            mBody = body;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Each writeTo call wraps the sink anew, so if OkHttp writes the body more than once
            // the count starts again from zero.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mWritten;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // One main-thread post per write of the buffered sink, carrying the running
                    // total and the body's full length.
                    mWritten += byteCount;
                    final long written = mWritten;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onPublishProgress(written, total);
                            }
                        }
                    });
                }
            });
            mBody.writeTo(counting);
            // Flushing pushes the last buffered bytes, and their progress report, through to the
            // real sink.
            counting.flush();
        }
    }
}
