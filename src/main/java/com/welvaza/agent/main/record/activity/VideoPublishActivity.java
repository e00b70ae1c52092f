/*
 * Publishes a recorded clip in three stages driven by asynchronous callbacks. First, main() starts
 * the shared video editor generating the final file, with progress shown in a dialog. Then a
 * signature is fetched and the file and cover are uploaded through TXUGCPublish. Finally, the
 * returned video id is registered as a temporary entry, and then the full entry is posted with
 * description and location. Network replies reach MyHandle as what codes 1, 2 and 4, and the
 * isTemp flag records whether the temporary registration has succeeded. That flag decides whether
 * tapping publish posts at once or waits for the dialog-driven chain.
 */
package com.welvaza.agent.main.record.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.AddAddRessActivity;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.downloadapp.NumberProgressBar;
import com.welvaza.agent.event.FlashMeWork;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.record.bean.SignBean;
import com.welvaza.agent.main.record.bean.VideoUploadSuccessBean;
import com.welvaza.agent.main.record.fragment.VideoPlayByVirtureFragment;
import com.welvaza.agent.main.record.util.VideoEditWrap;
import com.welvaza.agent.main.record.videoupload.TXUGCPublish;
import com.welvaza.agent.main.record.videoupload.TXUGCPublishTypeDef;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;
import com.welvaza.agent.utils.WordUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen where the user adds a description and location to a clip, previews the cover and
 * publishes it once the background generate-and-upload chain has produced the upload ids.
 */
public class VideoPublishActivity extends BaseActivity {
    private String mCoverPath; //视频封面的路径
    private EditText mEtDescription; //描述
    private TextView mPublish; //发布
    private ImageView mCover; //视频封面
    private TXUGCPublish mVideoPublish; //短视频上传组件
    /**
     * Filled from the upload result in onPublishComplete and sent unchanged to upload(); empty
     * until the upload completes.
     */
    private String videoId = "";
    private String videoURL = "";
    private String coverURL = "";
    /**
     * True only between a successful temporary registration (what 4) and a successful final
     * publish (what 2); it gates the cover preview and whether the publish button posts
     * immediately.
     */
    private boolean isTemp = false;
    /**
     * Receives the parsed replies of the OkHttpUtil.doPost calls, which pass this handler with the
     * what codes 1, 2 and 4.
     */
    private Handler mHandle = new MyHandle(this);
    private ImageView mIvZhedang;
    private TextView mAddAddress;
    /**
     * Output file for the editor; it replaces mVideoPath once generation succeeds, so the upload
     * and the media-store entry use the generated file.
     */
    public String mGenerateVideoPath;
    private Dialog mPublishDialog;
    //进度条
    public NumberProgressBar numberProgressBar;
    //发布进度的显示文字
    private TextView mPublishLoadText;
    private String mCutStartTime;
    private String mCutEndTime;
    private VideoPlayByVirtureFragment videoPlayByVirtureFragment;

    /**
     * Holds the activity weakly so queued replies do not keep a closed screen alive; replies that
     * arrive after it is collected are dropped.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPublishActivity activity = (VideoPublishActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Signature reply from publishVideo(): with code OK, the upload starts with the
                // generated video path and the cover path, and its progress and result come back
                // through the listener set in main().
                case 1:
                    if (msg.obj != null) {
                        SignBean signBean = (SignBean) msg.obj;
                        if (signBean.getCode().equals("OK")) {
                            TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                            param.signature = signBean.getData().getSignature();
                            param.videoPath = activity.mVideoPath;
                            param.coverPath = activity.mCoverPath;
                            activity.mVideoPublish.publishVideo(param);
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, signBean.getMesg());
                        }
                    }
                    break;
                // Final publish reply from upload(): success re-enables the button, posts
                // FlashMeWork on EventBus, clears isTemp and then hands off to
                // saveGenerateVideoInfo, which also closes the screen.
                case 2:
                    if (msg.obj != null) {
                        VideoUploadSuccessBean videoUploadSuccessBean = (VideoUploadSuccessBean) msg.obj;
                        if (videoUploadSuccessBean.getCode().equals("OK")) {
                            ToastUtil.show(activity, ToastUtil.SUCCESS_TOAST, "发布成功");
                            activity.mPublish.setEnabled(true);
                            EventBus.getDefault().post(new FlashMeWork());
                            activity.isTemp = false;
                            if (activity.mPublishDialog != null) {
                                activity.mPublishDialog.dismiss();
                            }
                            activity.saveGenerateVideoInfo();
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, videoUploadSuccessBean.getMesg());
                            activity.mPublish.setEnabled(true);
                            if (activity.mPublishDialog != null) {
                                activity.mPublishDialog.dismiss();
                            }
                        }
                    }
                    break;
                // Temporary registration reply from uploadTemp(): success sets isTemp and hides
                // the overlay image over the cover.
                case 4:
                    if (msg.obj != null) {
                        VideoUploadSuccessBean videoUploadSuccessBean = (VideoUploadSuccessBean) msg.obj;
                        if (videoUploadSuccessBean.getCode().equals("OK")) {
                            activity.isTemp = true;
                            activity.mIvZhedang.setVisibility(View.GONE);
                            // The dialog is showing only if the user tapped publish before this
                            // point, so the final post is sent automatically; otherwise it waits
                            // for the next tap.
                            if (activity.mPublishDialog.isShowing()) {
                                activity.upload(activity.mEtDescription.getText().toString().trim(), activity.videoId, activity.videoURL, activity.coverURL, activity.mAddAddress.getText().toString().trim());
                            }
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, videoUploadSuccessBean.getMesg());
                            if (activity.mPublishDialog != null) {
                                activity.mPublishDialog.dismiss();
                            }
                        }

                    }
                    break;

            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_publish;
    }

    /**
     * Reads the clip and cover paths and the cut times from the launching intent, wires the click
     * handlers and the upload listener, and then starts generation.
     */
    @Override
    protected void main() {
        super.main();
        mEtDescription = findViewById(R.id.edit_description);
        mCover = findViewById(R.id.iv_cover);
        ((TextView) findViewById(R.id.tv_title)).setText("发布视频");

        Intent intent = getIntent();
        mIvZhedang = findViewById(R.id.iv_zhedang);

        //视频文件路径
        mVideoPath = intent.getStringExtra("videoPath");
        //封面文件
        mCoverPath = intent.getStringExtra("videoCoverPath");
        //视频开始时间
        mCutStartTime = intent.getStringExtra("cutstarttime");
        //视频结束时间
        mCutEndTime = intent.getStringExtra("cutendtime");

        // Without both paths, none of the listeners are attached and no generation starts, leaving
        // a bare screen.
        if (mVideoPath == null || mCoverPath == null){
            return;
        }
        // One dialog and progress bar serve both generation and upload; only its text changes
        // between the stages.
        mPublishDialog = DialogUitl.showPublishLoading(this);
        numberProgressBar = mPublishDialog.findViewById(R.id.number_bar);
        mPublishLoadText = mPublishDialog.findViewById(R.id.tv_title);
        mPublishLoadText.setText("视频生成中,请稍后...");
        mPublish = findViewById(R.id.btn_publish);

        videoPlayByVirtureFragment = new VideoPlayByVirtureFragment();

        // 封面
        mCover = findViewById(R.id.iv_cover);
        ImgLoader.display(mCoverPath, mCover);
        // The preview fragment is shown only after the temporary registration, and isAdded() stops
        // a second tap from adding it twice.
        mCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTemp){
                    if (!videoPlayByVirtureFragment.isAdded()){
                        videoPlayByVirtureFragment.show(getSupportFragmentManager(),"videoplaybyvirturefragment");
                    }
                }else {
                    ToastUtil.show(VideoPublishActivity.this, ToastUtil.NORMAL_TOAST_WITHOUTICON, "封面加载中");
                }
            }
        });

        mAddAddress = findViewById(R.id.tv_add_address);
        findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a what 2 reply re-enables it; on the first
                // branch only the dialog is shown, and case 4 in MyHandle sends the post when it
                // arrives.
                mPublish.setEnabled(false);
                if (!isTemp) {
                    mPublishDialog.show();
                } else {
                    upload(mEtDescription.getText().toString().trim(), videoId, videoURL, coverURL, mAddAddress.getText().toString().trim());
                }
            }
        });
        findViewById(R.id.ll_houseName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoPublishActivity.this, AddAddRessActivity.class);
                intent.putExtra("phoneedithint","输入位置");
                // Coordinates are passed to the address screen only when MyApplication.lat differs
                // from the empty string.
                if (!"".equals(MyApplication.lat)){
                    intent.putExtra("lat",String.valueOf(MyApplication.lat));
                    intent.putExtra("lng",String.valueOf(MyApplication.lng));
                }
                intent.putExtra("city", SharedPreferencesUtil.getInstance().getCity());
                // Request code 0 is matched in onActivityResult to fill the address text.
                startActivityForResult(intent, 0);
            }
        });
        //初始化视频发布接口
        mVideoPublish = new TXUGCPublish(getApplicationContext());
        mVideoPublish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
            @Override
            public void onPublishProgress(long uploadBytes, long totalBytes) {
                Log.e("WeChat", "onPublishProgress [" + uploadBytes + "/" + totalBytes + "]");
                Log.e("WeChat", "onPublishProgress [" + uploadBytes + "/" + totalBytes + "]");
                // Both byte counts are cast to int before dividing as floats; for example, 512 of
                // 2048 bytes gives 0.25, which is shown as 25.
                Float percent = Float.parseFloat(String.valueOf((int)uploadBytes)) / Float.parseFloat(String.valueOf((int)totalBytes));
                Log.e("WeChat", String.valueOf((int) (percent * 100)));
                numberProgressBar.setProgress((int) (percent * 100));

            }

            @Override
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                Log.d("WeChat", "onPublishComplete [" + result.retCode + "/" + (result.retCode == 0 ? result.videoURL : result.descMsg) + "]");
                videoId = result.videoId;
                videoURL = result.videoURL;
                coverURL = result.coverURL;
                Log.d("WeChat", "onPublishComplete [" + result.retCode + "/" + (result.retCode == 0 ? result.videoURL : result.descMsg) + "]");
                // The ids and URLs are stored first so that the later upload() call can send them
                // once the temporary registration replies.
                uploadTemp(result.videoId);
            }
        });

        // 返回
        findViewById(R.id.iv_left).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });

        //视频合成
        mGenerateVideoPath = VideoEditWrap.getInstance().generateVideoOutputPath();
        // Generation runs in the shared editor instance, which is released either after publishing
        // or when the user gives up in onBackPressed.
        VideoEditWrap.getInstance().getTXVideoEditer().generateVideo(3, mGenerateVideoPath);
        VideoEditWrap.getInstance().getTXVideoEditer().setVideoGenerateListener(mTXVideoGenerateListener);
    }

    /**
     * Generation progress is a fraction from 0 to 1, scaled to the same 0 to 100 bar used for
     * upload progress.
     */
    private TXVideoEditer.TXVideoGenerateListener mTXVideoGenerateListener = new TXVideoEditer.TXVideoGenerateListener() {

        @Override
        public void onGenerateProgress(float progress) {
            numberProgressBar.setProgress((int)(progress * 100));
        }

        @Override
        public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult txGenerateResult) {
            if(txGenerateResult.retCode == 0){
                // The generated file replaces the original path before the signature request, so
                // every later step works on it.
                mVideoPath = mGenerateVideoPath;
                mPublishLoadText.setText("上传中...");
                publishVideo();

                Log.e("VideoPublishActiivty","成功");

            }else {
                onGenerateFailure();
            }

        }
    };

    /**
     * Requests an upload signature; the sign parameter is the MD5 of the stored token followed by
     * a fixed suffix, and the reply arrives as what 1.
     */
    private void publishVideo(){
        HashMap<String,String> params = new HashMap<>();
        params.put("sign",md5(SharedPreferencesUtil.getInstance().getToken() + "YOUR_APP_SECRET"));
        OkHttpUtil.doPost(null,HttpUrls.SIGN.getUrl1(),params,SignBean.class,mHandle,1);
    }

    private void onGenerateFailure() {
        ToastUtil.show(this,ToastUtil.ERROR_TOAST, WordUtil.getString(R.string.generate_video_failed));

    }

    //MD5加密，32位
    public static String md5(String str) {
        byte[] digest = null;
        // Null or empty input returns an empty string without hashing, as does a missing MD5
        // algorithm.
        if(TextUtils.isEmpty(str)){
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash depends on that encoding
            // for non-ASCII input.
            digest = md.digest(str.getBytes());

            StringBuilder sb = new StringBuilder();

            for (byte b : digest) {
                // Masking turns the signed byte into 0 to 255; for example, byte -1 becomes 255
                // and then "ff".
                int i = b & 0xff;
                String hexString = Integer.toHexString(i);
                // Single-digit values are padded, so 10 becomes "0a"; this keeps the 16-byte
                // digest at exactly 32 hex characters.
                if (hexString.length()<2) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Registers the generated file in the external video media store so it appears in the device
     * gallery, then releases the editor and closes the screen.
     */
    private void saveGenerateVideoInfo() {
        try {
            //将视频信息写入系统媒体库
            File videoFile = new File(mVideoPath);
            String fileName = videoFile.getName();
            long dateTaken = System.currentTimeMillis();
            ContentValues videoContentValues = new ContentValues();
            videoContentValues.put(MediaStore.Video.Media.TITLE, fileName);
            videoContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            videoContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken);
            videoContentValues.put(MediaStore.Video.Media.DATE_ADDED, dateTaken);
            videoContentValues.put(MediaStore.Video.Media.DATA, mVideoPath);
            videoContentValues.put(MediaStore.Video.Media.SIZE, videoFile.length());
            videoContentValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
            videoContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // The duration is the end cut time minus the start cut time, both parsed as integers;
            // for example, "1000" and "6000" give 5000. A parse failure is caught below, and the
            // method still continues to release and finish.
            videoContentValues.put(MediaStore.Video.Media.DURATION,Integer.parseInt(mCutEndTime) - Integer.parseInt(mCutStartTime));
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These run even when the media-store insert fails, so a successful publish always closes
        // the screen.
        VideoEditWrap.getInstance().release();
        finish();
    }

    /**
     * Posts the final entry with the description, the upload ids and URLs, the place name and the
     * current coordinates; the reply is handled as what 2.
     */
    public void upload(String title, String videoId, String videoURL, String coverURL, String address) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", title);
        params.put("videoId", videoId);
        params.put("videoUrl", videoURL);
        params.put("coverUrl", coverURL);
        params.put("positionName", address);
        params.put("lng", String.valueOf(MyApplication.lng));
        params.put("lat", String.valueOf(MyApplication.lat));
        OkHttpUtil.doPost(VideoPublishActivity.this, HttpUrls.ADD_VIDEO.getUrl1(), params, VideoUploadSuccessBean.class, mHandle, 2);
    }

    /**
     * Leaving requires confirmation; confirming cancels any generation in progress and releases
     * the editor before the normal back handling, and cancelling keeps the user on the screen.
     */
    @Override
    public void onBackPressed() {
        DialogUitl.showCancelConfirm(mContext, WordUtil.getString(R.string.video_give_up_pub), new DialogUitl.chooseModify() {
            @Override
            public void confirm() {
                VideoEditWrap.getInstance().getTXVideoEditer().cancel();
                VideoEditWrap.getInstance().getTXVideoEditer().release();
                VideoPublishActivity.super.onBackPressed();
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the address screen, request code 0, changes the location
        // text.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String address = data.getStringExtra("address");
            mAddAddress.setText(address);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving its window after the activity is
        // destroyed.
        if (mPublishDialog != null) {
            mPublishDialog.dismiss();
        }

    }

    /**
     * Registers the uploaded video id as a temporary entry; the reply is handled as what 4, which
     * may chain into upload().
     */
    public void uploadTemp(String videoId){
        HashMap<String, String> params = new HashMap<>();
        params.put("videoId", videoId);
        OkHttpUtil.doPost(this, HttpUrls.HOUSE_VIDEO_TEMP.getUrl1(), params, VideoUploadSuccessBean.class, mHandle, 4);
    }
}
