/*
 * Records a video in segments with the TXUGCRecord recorder, then hands the result to
 * VideoEditActivity and finishes. Touches on the record button go through switchRecord, which
 * starts, pauses or resumes recording based on mStartRecord and mClickPauseRecord. Progress
 * callbacks drive the progress bar and time label, and in the 40-second mode they stop the
 * recorder at 40000 ms. When the recorder reports completion, the merged file and its duration are
 * forwarded; a video picked in VideoChooseActivity is forwarded the same way instead. Audio-focus
 * loss, onPause and a strongly tilted phone all call pauseRecord, and destroyRecord tears the
 * recorder down once, guarded by mDestroyed.
 */
package com.welvaza.agent.main.record.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXRecordCommon.TXRecordResult;
import com.tencent.ugc.TXRecordCommon.TXUGCCustomConfig;
import com.tencent.ugc.TXUGCPartsManager;
import com.tencent.ugc.TXUGCRecord;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.record.adapter.VideoMusicHolder;
import com.welvaza.agent.main.record.bean.FilterBean;
import com.welvaza.agent.main.record.bean.MusicBean;
import com.welvaza.agent.main.record.util.AnimImageView;
import com.welvaza.agent.main.record.util.BeautyHolder;
import com.welvaza.agent.main.record.util.FrameAnimUtil;
import com.welvaza.agent.main.record.util.SlidingTabView;
import com.welvaza.agent.main.record.util.SlidingTabsAdapter;
import com.welvaza.agent.main.record.util.VideoEditWrap;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.RecordProgressView;
import com.welvaza.agent.utils.ToastUtil;
import com.welvaza.agent.utils.WordUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频录制界面
 */
public class VideoRecordActivity extends BaseActivity {

    /**
     * Static and mutable, in milliseconds. Tab scrolling switches it between 40000 and 60000. main
     * resets it to 40000. onRecordComplete overwrites it with the recorded length, which is then
     * forwarded as the video duration.
     */
    private static int MAX_DURATION = 40000;
    /**
     * Minimum length in milliseconds. The finish button and a picked local video are both checked
     * against it, and initCameraRecord also passes it to the recorder as minDuration.
     */
    private static int MIN_DURATION = 5000;
    private final static int VIDEO_LOAD_SUCCESS = 2;
    private final static int VIDEO_LOAD_ERROR = 3;




    private RelativeLayout mRoot;
    private TXCloudVideoView mVideoView;
    private AnimImageView mBtnRecord;
    private RecordProgressView mRecordProgressView;
    private TextView mProgressTime;
    private ImageView mBtnFlash;
    private TXUGCRecord mTXCameraRecord;
    private Dialog mStopRecordDialog;
    private TXUGCCustomConfig mCustomConfig;
    private String mVideoPath;//视频录制的路径 ;
    /**
     * True once startRecord has got a 0 result from the recorder. While it is false, switchRecord
     * starts a new recording instead of pausing or resuming.
     */
    private boolean mStartRecord;
    /**
     * Makes destroyRecord run its teardown only on the first call.
     */
    private boolean mDestroyed;
    private boolean mPaused;
    /**
     * Set the first time background music starts playing, and forwarded to the editor as
     * videoHasBgm.
     */
    private boolean mHasBgm;
    private TXVideoEditer mTXVideoEditer;
    private TXRecordResult mTXRecordResult;
    private AudioManager mAudioManager;
    private BeautyHolder mBeautyHolder;
    private String mCoverPath;//预览图的路径
    /**
     * Each of these two flags is set only once, on the first progress value strictly above the
     * limit. Reaching the maximum also disables the record button.
     */
    private boolean mIsReachMaxRecordDuration;
    private boolean mIsReachMinRecordDuration;

    /**
     * Scroll offset where the tab strip last came to rest. While it is 0, onScroll leaves the
     * duration alone; after a stop at a positive offset, later scrolls are compared with it to
     * tell the direction.
     */
    private int stopX = 0;
    /**
     * Taken from the launching intent and passed on unchanged to the editor.
     */
    private String type = "";

    //点击暂停录制
    private boolean mClickPauseRecord = false;
    //是否是前置摄像头
    private boolean mIsFrontCamera = false;
    //是否开小灯
    private boolean mIsFlashOpen;
    //当前录制的进度
    private int mCurentTime = 0;
    //是否停止录制
    private boolean isStop = false;
    //是否是录制状态
    private boolean mRecording = false;
    /**
     * False until resumeBgm has loaded and started the chosen track. Choosing another track resets
     * it, so the next start loads the new file from the beginning.
     */
    private boolean mBgmPlayStarted;
    /**
     * Beauty levels sent together through setBeautyDepth. mHongRun keeps its starting value,
     * because no handler here changes it.
     */
    private int mMoPi;
    private int mMeibai;
    private int mHongRun;
    private ImageView mDelete;
    private ImageView mNext;
    private LinearLayout mLlGj;
    private int mCurentLvjingPosition = 0;
    /**
     * While any of these panel flags is true, tab scroll events do not change the recording
     * length.
     */
    private boolean isLvjingOpen = false;
    private boolean isMeihuaOpen = false;
    private boolean isOpenMusicRoot = false;
    /**
     * Tab labels: index 0 is the 40-second mode and index 1 the 60-second mode, matching the
     * selectTab calls below.
     */
    String[] mTitles = new String[2];


    @Override
    protected int getLayoutId() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); //点亮屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮
        return R.layout.activity_video_record;
    }

    @Override
    protected void main() {
        // Setup order: the filter list, default beauty levels, the duration tabs, the views, the
        // output paths and the touch handlers come first. Camera preview starts last, through
        // initCameraRecord, then the record-button listener and the sensor manager are set.
        super.main();
        mFilterList.add(new FilterBean(0, R.mipmap.icon_filter_orginal, 0, true, "原图"));
        mFilterList.add(new FilterBean(1, R.mipmap.icon_filter_langman, R.mipmap.filter_langman, "浪漫"));
        mFilterList.add(new FilterBean(2, R.mipmap.icon_filter_qingxin, R.mipmap.filter_qingxin,  "清新"));
        mFilterList.add(new FilterBean(3, R.mipmap.icon_filter_weimei, R.mipmap.filter_weimei, "唯美"));
        mFilterList.add(new FilterBean(4, R.mipmap.icon_filter_fennen, R.mipmap.filter_fennen,"粉嫩"));
        mFilterList.add(new FilterBean(5, R.mipmap.icon_filter_huaijiu, R.mipmap.filter_huaijiu,"怀旧"));
        mFilterList.add(new FilterBean(6, R.mipmap.icon_filter_qingliang, R.mipmap.filter_qingliang, "清凉"));
        mFilterList.add(new FilterBean(7, R.mipmap.icon_filter_landiao, R.mipmap.filter_landiao,"蓝调"));
        mFilterList.add(new FilterBean(8, R.mipmap.icon_filter_rixi, R.mipmap.filter_rixi,  "日系"));

        musicBeanList = new ArrayList<>();

        // These defaults reach the recorder only when a beauty slider changes, since
        // setBeautyDepth is called only from mEffectListener.
        mMoPi = 3;
        mMeibai = 3;
        mHongRun = 2;
        scrollTab = findViewById(R.id.st_sliding);
        mTitles[0] = "拍40s";
        mTitles[1] = "拍60s";
        type = getIntent().getStringExtra("type");
        scrollingTabsAdapter = new SlidingTabsAdapter(this, mTitles, R.layout.record_select_second);
        scrollTab.setAdapter(scrollingTabsAdapter, mTitles.length);
        scrollTab.setOnOnHScrollListener(new SlidingTabView.OnHScrollListener() {
            @Override
            public void onScroll(int scrollX) {
                Log.e("HActivity", "------scrollX----" +  scrollX);
                if (stopX > 0 && !isOpenMusicRoot && !isLvjingOpen && !isMeihuaOpen) { //0-----202-----260
                    if (scrollX - stopX >= 0) {//左滑  60秒
                        scrollTab.selectTab(1);
                        MAX_DURATION = 60 * 1000;
                    } else {//右滑  40秒
                        scrollTab.selectTab(0);
                        MAX_DURATION = 40 * 1000;
                    }
                    mRecordProgressView.setMaxDuration(MAX_DURATION);
                }

            }

            @Override
            public void onStop(int scrollX) {
                Log.e("HActivity", "------scroll---stop---" + scrollX);
                if(!isOpenMusicRoot && !isLvjingOpen && !isMeihuaOpen) {
                    stopX = scrollX;
                    if (0 <= scrollX && scrollX <= 57) {
                        scrollTab.selectTab(0);
                        MAX_DURATION = 40 * 1000;
                    } else if (202 < scrollX && scrollX <= 260) {
                        scrollTab.selectTab(1);
                        MAX_DURATION = 60 * 1000;
                    }
                }

            }
        });

        mVideoView = findViewById(R.id.video_view);
        mBtnRecord = findViewById(R.id.btn_record);
        mLlUpload = findViewById(R.id.ll_upload);
        mPoint = findViewById(R.id.tv_point);
        mProgressTime = findViewById(R.id.tv_time);
        mNext = findViewById(R.id.iv_compete);
        mDelete = findViewById(R.id.iv_delete);
        mLlGj = findViewById(R.id.ll_gj);
        mLlGj.setVisibility(View.VISIBLE);
        mRoot = findViewById(R.id.root);
        mBtnRecord.setImgList(FrameAnimUtil.getVideoRecordBtnAnim());
        mRecordProgressView = findViewById(R.id.record_progress_view);
        //每次进入都从40秒开始
        MAX_DURATION = 40 * 1000;
        mRecordProgressView.setMaxDuration(MAX_DURATION);
        mBtnFlash = findViewById(R.id.btn_flash);
        mAudioManager = (AudioManager) mContext.getSystemService(AUDIO_SERVICE);
        mBeautyHolder = new BeautyHolder(mContext, ((ViewGroup) findViewById(R.id.root)));
        mBeautyHolder.setEffectListener(mEffectListener);//美颜监听
        mVideoPath = VideoEditWrap.getInstance().generateVideoOutputPath();//生成视频路径
        // Cover path is the video path with ".mp4" replaced, e.g. ".../a.mp4" becomes ".../a.jpg".
        // clearData deletes both files, and onRecordComplete deletes the cover.
        mCoverPath = mVideoPath.replace(".mp4", ".jpg");//封面图路径
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    if (mBeautyHolder != null) {
                        mBeautyHolder.hide();
                        isLvjingOpen = false;
                        isMeihuaOpen = false;
                    }
                }
                return true;
            }
        });

        // The holder is built with musicBeanList, which MyHandle clears and refills before showing
        // it. Choosing a track resets mBgmPlayStarted, so the next recording start plays the new
        // file.
        mVideoMusicViewHolder = new VideoMusicHolder(mContext, mRoot,musicBeanList);
        mVideoMusicViewHolder.setActionListener(new VideoMusicHolder.ActionListener() {
            @Override
            public void onChooseMusic(MusicBean.DataBean bean) {
                mChosenMusic = bean;
                mBgmPlayStarted = false;
            }
            @Override
            public void onHide() {
                super.onHide();
                isOpenMusicRoot = false;
                mVideoMusicViewHolder.removeParent();
            }
        });



        // Starts the camera preview before the record button gets its touch listener.
        initCameraRecord();
        mProgressTime.setVisibility(View.GONE);

        onTouchListner();
        //感应器
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mWarnText = findViewById(R.id.tv_warn_text);
    }

    private TXUGCRecord.VideoCustomProcessListener mVideoCustomProcessListener = new TXUGCRecord.VideoCustomProcessListener() {
        @Override
        public int onTextureCustomProcess(int textureId, int width, int height) {
            return 0;
        }
        @Override
        public void onTextureDestroyed() {
        }
        @Override
        public void onDetectFacePoints(float[] points) {

        }
    };

    /**
     * Posted 500 ms after the record button goes down; when it runs, the press counts as a hold.
     */
    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            isLongClick = true;
        }
    }
    private boolean isLongClick = false;

    private Handler mCameraHandler = new Handler();
    private LongPressRunnable longPressRunnable;
    /**
     * Supports both tap-to-toggle and hold-to-record. ACTION_DOWN toggles at once and schedules
     * the hold marker. On release, if the press lasted past 500 ms, handlerUnpressByState toggles
     * again 200 ms later. A quick tap therefore starts recording and leaves it running, while a
     * 1-second hold records only while held. The second toggle comes at least 700 ms after the
     * first, so the 500 ms debounce in switchRecord lets it through.
     */
    private void onTouchListner(){
        longPressRunnable = new LongPressRunnable();
        mBtnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isLongClick = false;
                        switchRecord();
                        mCameraHandler.postDelayed(longPressRunnable, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handlerUnpressByState();
                        break;
                }
                return true;
            }

        });
    }

    private void handlerUnpressByState() {
        // Cancelling the marker on an early release keeps isLongClick false, so a short tap causes
        // no second toggle.
        mCameraHandler.removeCallbacks(longPressRunnable);
        mCameraHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLongClick) {
                    switchRecord();
                }
            }
        }, 200);

    }

    /**
     * 暂停音效
     */
    private void pauseBgm() {
        if (mTXCameraRecord != null) {
            mTXCameraRecord.pauseBGM();
        }
    }

    /**
     * 恢复音效
     */
    private void resumeBgm() {
        // The first call after a track is chosen loads it with setBGM and plays it from 0 to the
        // returned duration. It sets music volume 1 and microphone volume 0 and marks the track
        // started. Later calls only resume, and with no track chosen nothing plays.
        if (mTXCameraRecord == null) {
            return;
        }
        if (!mBgmPlayStarted) {
            if (mChosenMusic == null) {
                return;
            }
            int bgmDuration = mTXCameraRecord.setBGM(mChosenMusic.getLocalPath());
                mTXCameraRecord.playBGMFromTime(0, bgmDuration);
                mTXCameraRecord.setBGMVolume(1);
                mTXCameraRecord.setMicVolume(0);
                mBgmPlayStarted = true;
                mHasBgm = true;
        } else {
            mTXCameraRecord.resumeBGM();
        }
    }

    /**
     * 初始化录制
     */
    private void initCameraRecord() {
        // Uses the application context. maxDuration is fixed at 60000 whatever tab is selected;
        // the 40-second limit is enforced in onRecordProgress instead.
        mTXCameraRecord = TXUGCRecord.getInstance(MyApplication.sInstance);
        mTXCameraRecord.setHomeOrientation(1);
        mTXCameraRecord.setRenderRotation(0);//竖屏渲染
        mTXCameraRecord.setRecordSpeed(2);
        mTXCameraRecord.setAspectRatio(0);
        mCustomConfig = new TXUGCCustomConfig();
        mCustomConfig.videoResolution = 3;
        mCustomConfig.videoBitrate = 2400;
        mCustomConfig.videoGop = 3;
        //每秒采集多少帧
        mCustomConfig.videoFps = 20;
        mCustomConfig.maxDuration = 60 * 1000;
        mCustomConfig.minDuration = MIN_DURATION;
        // False at first, so preview opens on the rear camera; toggleCamera flips this flag.
        mCustomConfig.isFront = mIsFrontCamera;
        mTXCameraRecord.setVideoRecordListener(mITXVideoRecordListener);// 监听录制结果和进度
        mTXCameraRecord.startCameraCustomPreview(mCustomConfig, mVideoView);//开始视频预览
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen starts with the rear camera selected, switchCamera(false) is
        // applied again.
        if (!mIsFrontCamera) {
            mTXCameraRecord.switchCamera(mIsFrontCamera);
        }
    }

    /**
     * 显示处理录制
     */
    private void showProccessDialog() {
        // The dialog is created and shown only while the field is null; hideProccessDialog
        // dismisses it but keeps the field.
        if (mStopRecordDialog == null) {
            mStopRecordDialog = DialogUitl.loadingDialog(mContext, "处理中");
            mStopRecordDialog.show();
        }
    }

    /**
     * 隐藏处理的对话框
     */
    private void hideProccessDialog() {
        if (mStopRecordDialog != null) {
            mStopRecordDialog.dismiss();
        }
    }




    /**
     * 跳转到视频编辑界面
     */
    private void forwardCompress(String videoPath, long videoDuration, int from, boolean localVideo, boolean videoHasBgm, boolean fromLocal) {
        // "from" is 201 for a fresh recording and 202 for a picked local file. houseId is copied
        // only when the launching intent carries it. The preview is stopped before finish so the
        // camera is not kept open behind the editor.
        Intent intent = new Intent(mContext, VideoEditActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("localvideo", localVideo);
        intent.putExtra("videoDuration", videoDuration);//设置视频长度
        intent.putExtra("musicBean", mChosenMusic);


        intent.putExtra("videoHasBgm", videoHasBgm);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        intent.putExtra("fromlocal", fromLocal);
        if (getIntent() != null && getIntent().getStringExtra("houseId") != null) {
            houseId = getIntent().getStringExtra("houseId");
            intent.putExtra("houseId", houseId);
        }
        startActivity(intent);
        if (mTXCameraRecord != null) {
            mTXCameraRecord.stopCameraPreview();
        }
        finish();
    }

    /**
     * Asks for one 100x100 thumbnail per whole second, e.g. 12500 ms gives floor(12.5) = 12. Does
     * nothing while no editor is set.
     */
    private void startCompress(long videoDuration) {
        if (mTXVideoEditer == null) {
            return;
        }
        int count = (int) Math.floor(videoDuration / 1000.0f);
        TXVideoEditConstants.TXThumbnail thumbnail = new TXVideoEditConstants.TXThumbnail();
        thumbnail.count = count;
        thumbnail.width = 100;
        thumbnail.height = 100;
        mTXVideoEditer.setThumbnail(thumbnail);
        mTXVideoEditer.processVideo();
    }

    /**
     * Called on every pause, stop and teardown; any exception from the manager is only printed.
     */
    private void abandonAudioFocus() {
        if (mAudioManager == null) {
            return;
        }
        try {
            mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every kind of focus loss, including a transient or duckable one, pauses recording. Regaining
     * focus does nothing, so recording stays paused until the user taps again.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                switch (focusChange) {
                    //这边是重新获取焦点
                    case AudioManager.AUDIOFOCUS_GAIN:
                        break;
                    //暂时失去focus
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        pauseRecord();
                        break;
                    //永远失去焦点
                    case AudioManager.AUDIOFOCUS_LOSS:
                        pauseRecord();
                        break;
                    //暂时失去AudioFocus，但是可以继续播放，不过要在降低音量
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    default:
                        pauseRecord();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 请求音频焦点
     */
    private void requestAudioFocus() {
        if (mAudioManager == null) {
            return;
        }
        try {
            // Asked for on the music stream each time recording starts or successfully resumes;
            // pauseRecord gives it back.
            mAudioManager.requestAudioFocus(mOnAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TXRecordCommon.ITXVideoRecordListener mITXVideoRecordListener = new TXRecordCommon.ITXVideoRecordListener() {
        @Override
        public void onRecordEvent(int event, Bundle param) {
            // A pause event closes the current segment on the progress bar, so the bar can later
            // drop it through deleteLast.
            if (event == TXRecordCommon.EVT_ID_PAUSE) {//片段录制暂停
                mRecordProgressView.clipComplete();
            } else if (event == 3) {//摄像头不可用
                ToastUtil.show(VideoRecordActivity.this, ToastUtil.WARDING_TOAST, "摄像头打开失败，请检查权限");
            } else if (event == 4) {//麦克风不可用
                ToastUtil.show(VideoRecordActivity.this, ToastUtil.WARDING_TOAST, "麦克风打开失败，请检查权限");
            }
        }
        /**
         * 录制进度
         */
        @Override
        public void onRecordProgress(long progress) {

            // Progress is in milliseconds and also kept in mCurentTime for the finish-button
            // check.
            if (mRecordProgressView != null) {
                mRecordProgressView.setProgress((int) progress);
            }
            mCurentTime = (int) progress;
            Log.e("WeChat", String.valueOf(progress));
            Log.e("WeChat", String.valueOf(MAX_DURATION));
            if (mProgressTime != null) {
                // Only the 40-second mode is stopped from here, e.g. progress 40020 triggers
                // stopRecord. The 60-second mode issues no stop in this method.
                if (MAX_DURATION == 40 * 1000) {
                    Log.e("WeChat", String.valueOf(progress));
                    if (progress >= MAX_DURATION) {
                        Log.e("WeChat", String.valueOf(progress));
                        mTXCameraRecord.stopRecord();
                    }
                }
                // Shows whole rounded seconds, e.g. 12600 ms gives "00:13"; 60000 ms shows as
                // "00:60".
                mProgressTime.setText(String.format(Locale.CHINA,"00:%02d", Math.round(progress / 1000f)));
            }
            if (progress > MIN_DURATION && !mIsReachMinRecordDuration) {
                mIsReachMinRecordDuration = true;
            }
            // Strictly greater, so progress exactly equal to MAX_DURATION still leaves the button
            // enabled.
            if (progress > MAX_DURATION && !mIsReachMaxRecordDuration) {
                mIsReachMaxRecordDuration = true;
                mBtnRecord.setEnabled(false);//不可以点击
            }
        }
        @Override
        public void onRecordComplete(TXRecordResult result) {
            // A negative retCode returns here with only the dialog hidden, leaving the user on
            // this screen.
            hideProccessDialog();
            mTXRecordResult = result;
            if (mTXRecordResult.retCode < 0) {
                return;
            }
            if (mTXCameraRecord != null) {
                // The total of all parts is read before the parts are deleted. It replaces
                // MAX_DURATION when not longer than it, e.g. 38500 ms recorded in the 40-second
                // mode forwards 38500.
                long duration = mTXCameraRecord.getPartsManager().getDuration();
                mTXCameraRecord.getPartsManager().deleteAllParts();
                if (duration <= MAX_DURATION) {
                    MAX_DURATION = (int) duration;
                }
            }

            // Only the cover image is removed; the merged video at mVideoPath is what gets
            // forwarded.
            if (!TextUtils.isEmpty(mCoverPath)) {
                File file = new File(mCoverPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            forwardCompress(mVideoPath, MAX_DURATION, 201, false, mHasBgm, false);
        }
    };

    private void startRecord() {
        if (mTXCameraRecord == null) {
            initCameraRecord();
        }
        // Switches to the recording layout before the recorder call, so these views change even if
        // the start fails below.
        mRecording = true;
        mNext.setVisibility(View.VISIBLE);
        mDelete.setVisibility(View.INVISIBLE);
        scrollTab.setVisibility(View.GONE);
        mProgressTime.setVisibility(View.VISIBLE);
        mLlUpload.setVisibility(View.GONE);
        mPoint.setVisibility(View.GONE);
        // Set before the start call; when startRecord returns an error it is cleared again, so the
        // next tap tries to start once more. A new recording starts unpaused.
        mStartRecord = true;
        mClickPauseRecord = false;
        // Each of the four known negative codes shows its own warning; any other nonzero code just
        // returns.
        int result = mTXCameraRecord.startRecord(mVideoPath, mCoverPath);
        if (result != 0) {
            mStartRecord = false;
            if (result == -4) {
                ToastUtil.show(this, ToastUtil.WARDING_TOAST, "别着急，画面还没出来");
            } else if (result == -1) {
                ToastUtil.show(this, ToastUtil.WARDING_TOAST, "还有录制的任务没有结束");
            } else if (result == -2) {
                ToastUtil.show(this, ToastUtil.WARDING_TOAST, "传入的视频路径为空");
            } else if (result == -3) {
                ToastUtil.show(this, ToastUtil.WARDING_TOAST, "版本太低");
            }
            return;
        }
        // Music starts only after the recorder has started successfully.
        resumeBgm();
        // partList is only filled by doClickDelete, so it stays null until a segment is deleted.
        // Whatever this branch picks, the next statement hides mLlGj.
        if (partList != null) {
            if (partList.size() > 0) {
                mLlGj.setVisibility(View.INVISIBLE);
                mProgressTime.setVisibility(View.VISIBLE);
            } else {
                mLlGj.setVisibility(View.VISIBLE);
                mProgressTime.setVisibility(View.GONE);
            }

        }
        mLlGj.setVisibility(View.INVISIBLE);
        requestAudioFocus();
        mBtnRecord.startAnim();
    }

    /**
     * 暂停录制
     */

    private void pauseRecord() {
        // Also reached from onPause, audio-focus loss and the tilt check. After destroyRecord the
        // recorder is null, so only the flags and UI change then.
        if (mTXCameraRecord != null) {
            if (mChosenMusic != null) {
                mTXCameraRecord.pauseBGM();
            }
            mTXCameraRecord.pauseRecord();
        }
        isLongClick = false;
        pauseBgm();
        // Can become true without a recording ever started. switchRecord reads it only when
        // mStartRecord is true, and startRecord resets it.
        mClickPauseRecord = true;
        mRecording = false;
        abandonAudioFocus();
        mBtnRecord.stopAnim();
    }

    /**
     * 恢复录制
     */
    private void resumeRecord() {
        // Same layout choice as in startRecord, based on the part list from the last delete.
        if (partList != null) {
            if (partList.size() > 0) {
                mLlGj.setVisibility(View.INVISIBLE);
                mProgressTime.setVisibility(View.VISIBLE);
            } else {
                mLlGj.setVisibility(View.VISIBLE);
                mProgressTime.setVisibility(View.GONE);
            }
        }
        int result = mTXCameraRecord.resumeRecord();
        mRecording = true;
        if (result != 0) {
            ToastUtil.show(this, ToastUtil.ERROR_TOAST, "录制失败");
            return;
        }
        resumeBgm();
        requestAudioFocus();
        mBtnRecord.startAnim();
    }

    /**
     * 断点录制
     */
    private void switchRecord() {


        // Taps less than 500 ms after the last accepted one are ignored, e.g. a second tap at 300
        // ms. A recording in progress is paused and the delete button shown; a paused one is
        // resumed and the delete button hidden.
        long time = System.currentTimeMillis();
        if (time - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = time;
        if (mStartRecord) {
            if (mClickPauseRecord) {
                resumeRecord();
                mClickPauseRecord = false;
                mDelete.setVisibility(View.INVISIBLE);
            } else {
                mDelete.setVisibility(View.VISIBLE);
                pauseRecord();
            }
        } else {
            startRecord();
        }


    }

    /**
     * 结束录制
     */
    private void stopRecord() {
        // isStop and the disabled button stop a second finish. A running segment is paused before
        // the stop. The result comes back through mITXVideoRecordListener.onRecordComplete, which
        // forwards it.
        isStop = true;
        mBtnRecord.setEnabled(false);
        if (mRecording) {
            mTXCameraRecord.pauseRecord();
            mTXCameraRecord.pauseBGM();
        }
        if (mTXCameraRecord != null) {
            mTXCameraRecord.stopBGM();
            mTXCameraRecord.stopRecord();
            mTXCameraRecord.setVideoProcessListener(null);
            mTXCameraRecord.stopCameraPreview();
        }

        abandonAudioFocus();
    }

    @Override
    public void onBackPressed() {
       // The music panel closes first, but the exit confirmation still appears; confirming cleans
       // up before the default back handling closes the screen.
       closeMusicHolder();
        DialogUitl.showSimpleDialog(mContext, "是否退出录制", new DialogUitl.SimpleCallback() {
            @Override
            public void onConfirmClick(Dialog dialog, String content) {
                clearData();
                VideoRecordActivity.super.onBackPressed();
            }
        });
    }

    public void closeMusicHolder(){
        if(isOpenMusicRoot) {
            mVideoMusicViewHolder.hide();
            isOpenMusicRoot = false;
            return;
        }
    }

    /**
     * Turns the torch off and pauses if still recording. Output and cover files are deleted only
     * if recording had started, then destroyRecord releases the recorder.
     */
    public void clearData() {
        //关闭灯光
        if (mIsFlashOpen) {
            toggleFlash();
        }
        if (mStartRecord) {
            if (!mClickPauseRecord) {
                pauseRecord();
            }
            if (!TextUtils.isEmpty(mVideoPath)) {
                File file = new File(mVideoPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (!TextUtils.isEmpty(mCoverPath)) {
                File file = new File(mCoverPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        destroyRecord();
    }

    private void toggleFlash() {
        // Only the rear camera can use the torch. The icon is set for the state being entered,
        // e.g. when on it switches to the off icon, then the flag flips and is applied.
        if (!mIsFrontCamera) {
            if(mIsFlashOpen){
                mBtnFlash.setBackground(getResources().getDrawable(R.mipmap.flash_off));
            }else {
                mBtnFlash.setBackground(getResources().getDrawable(R.mipmap.flash));
            }
            mIsFlashOpen = !mIsFlashOpen;
            mTXCameraRecord.toggleTorch(mIsFlashOpen);
        } else {
            ToastUtil.show(this, ToastUtil.WARDING_TOAST, "前置摄像头不能打开闪光灯");
        }
    }

    private void destroyRecord() {
        // Later calls return at once, so onBackPressed's cleanup cannot release the recorder
        // twice.
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        if (mBtnRecord != null) {
            mBtnRecord.release();
        }
        if (mTXCameraRecord != null) {
            // Listeners and the filter are detached and the parts deleted before release. The
            // field is then nulled so later null checks skip the recorder.
            mTXCameraRecord.stopBGM();
            mTXCameraRecord.stopCameraPreview();
            mTXCameraRecord.setVideoProcessListener(null);
            mTXCameraRecord.setVideoRecordListener(null);
            mTXCameraRecord.setFilter(null);
            mTXCameraRecord.setSpecialRatio(0);
            mTXCameraRecord.getPartsManager().deleteAllParts();
            mTXCameraRecord.release();
            mTXCameraRecord = null;
        }
        if (mRecordProgressView != null) {
            mRecordProgressView.release();
        }
        if (mBeautyHolder != null) {
            mBeautyHolder.setEffectListener(null);
        }

        abandonAudioFocus();
    }

    public void recordClick(View v) {
        // Each panel button opens its panel on the first click and hides it on the second, using
        // its open flag. The finish button needs at least MIN_DURATION recorded, e.g. 4800 ms
        // shows a warning. isStop keeps stopRecord from running twice.
        switch (v.getId()) {
            case R.id.btn_upload://上传
                forwardChooseActivity();
                break;
            case R.id.ll_lvjing://滤镜
                if (!isLvjingOpen) {
                    mBeautyHolder.toggle(1);
                    isLvjingOpen = true;
                } else {
                    isLvjingOpen = false;
                    if (mBeautyHolder != null) {
                        mBeautyHolder.hide();
                    }
                }
                break;
            case R.id.ll_meihua://美化
                if (!isMeihuaOpen) {
                    mBeautyHolder.toggle(0);
                    isMeihuaOpen = true;
                } else {
                    isMeihuaOpen = false;
                    if (mBeautyHolder != null) {
                        mBeautyHolder.hide();
                    }
                }
                break;
            case R.id.ll_camera://切换摄像头
                toggleCamera();
                break;
            case R.id.ll_flash://闪光灯
                toggleFlash();
                break;
            case R.id.iv_delete://退录
                clickDelete();
                break;
            case R.id.iv_compete://拍摄完成
                if (mCurentTime < MIN_DURATION) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "最少录制时间" + MIN_DURATION / 1000 + "s");
                    return;
                }
                if (!isStop) {
                    stopRecord();
                }
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.ll_music:
                if(!isOpenMusicRoot){
                    clickMusic();
                }
                break;
            default:
                break;
        }
    }



    /**
     * 切换摄像头
     */
    private void toggleCamera() {
        // The torch is turned off before switching, since toggleFlash refuses to act once the
        // front camera is selected.
        if (mIsFlashOpen) {
            toggleFlash();
        }
        mIsFrontCamera = !mIsFrontCamera;
        if (mTXCameraRecord != null) {
            mTXCameraRecord.switchCamera(mIsFrontCamera);
        }
    }

    private void forwardChooseActivity() {
        Intent intent = new Intent(mContext, VideoChooseActivity.class);
        // Request code 200 is the one onActivityResult checks.
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A zero duration shows the decode error and then also hits the minimum check, since 0 <
        // 5000, so it always returns. The duration checked against the minimum is the one
        // forwarded.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            String videoPath = data.getStringExtra("videoPath");
            int videoDuration = getVideoDuration(videoPath);
            if (videoDuration == 0) {
                ToastUtil.show(this, ToastUtil.ERROR_TOAST, "视频解码错误");
            }
            if (videoDuration < MIN_DURATION) {
                ToastUtil.show(this, ToastUtil.WARDING_TOAST, "视频不能低于" + MIN_DURATION / 1000 + "s");
                return;
            }
            if (!TextUtils.isEmpty(videoPath)) {
                // A local video is forwarded without any chosen music; isStop is reset before
                // forwarding.
                mChosenMusic = null;
                long localVideoDuration = videoDuration;
                isStop = false;
                forwardCompress(videoPath, localVideoDuration, 202, true, false, true);
            }
        }
    }

    /**
     * 退录
     */
    private void clickDelete() {
        DialogUitl.showSimpleDialog(mContext, WordUtil.getString(R.string.video_record_delete_last), new DialogUitl.SimpleCallback() {
            @Override
            public void onConfirmClick(Dialog dialog, String content) {
                doClickDelete();
            }
        });
    }

    /**
     * 删除最后一个片段
     */
    private void doClickDelete() {
        // Refreshes partList, which startRecord and resumeRecord later read. If parts remain after
        // the delete, the tools row stays as it was. The progress bar drops its last segment to
        // stay in step.
        TXUGCPartsManager partsManager = mTXCameraRecord.getPartsManager();
        if (partsManager != null) {
            partList = partsManager.getPartsPathList();
            if (partList == null || partList.size() == 0) {
                return;
            }
            partsManager.deleteLastPart();
            if (partsManager.getPartsPathList().size() == 0) {
                mLlGj.setVisibility(View.VISIBLE);
                mProgressTime.setVisibility(View.GONE);
            }
            if (mRecordProgressView != null) {
                mRecordProgressView.deleteLast();
            }
        }
    }

    /**
     * The selected track, forwarded as the musicBean extra and cleared when a local video is
     * picked.
     */
    private MusicBean.DataBean mChosenMusic;
    private LinearLayout mLlUpload;
    private TextView mPoint;
    private List<FilterBean>mFilterList = new ArrayList<>();
    /**
     * Updated on each press of the background; nothing here reads it.
     */
    float downX=0;
    float x2=0;

    /**
     * 从视频文件里面获取持续时间
     */
    private int getVideoDuration(String videoPath) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing metadata, no path or an unreadable file gives 0; the value is in milliseconds.
            duration = Integer.parseInt(durationText == null ? "0" : durationText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    private BeautyHolder.EffectListener mEffectListener = new BeautyHolder.EffectListener() {
        // Any filter change applies the bitmap at a fixed ratio of 0.7 and remembers its position.
        @Override//滤镜
        public void onFilterChanged(Bitmap filterBitmap, int pos) {
            if (mTXCameraRecord != null) {
                //设置滤镜程度
                mTXCameraRecord.setSpecialRatio(0.7f);
                mTXCameraRecord.setFilter(filterBitmap);//正常的滤镜
                mCurentLvjingPosition = pos;
            }
        }
        @Override//美白
        public void onMeiBaiChanged(int value) {
            // Slider values are divided by 10 using integer division, e.g. 45 gives 4. The other
            // stored levels are sent with it each time.
            mMeibai =value/10;
            if (mTXCameraRecord != null) {
                mTXCameraRecord.setBeautyDepth(0, mMoPi, mMeibai, mHongRun);//参数2磨皮 参数3美白 参数4红润
            }
        }
        @Override//磨皮
        public void onMoPiChanged(int value) {
            mMoPi=value/10;
            if (mTXCameraRecord != null) {
                mTXCameraRecord.setBeautyDepth(0, mMoPi, mMeibai, mHongRun);//参数2磨皮 参数3美白 参数4红润
            }
        }
    };

    private VideoMusicHolder mVideoMusicViewHolder;
    List<String> partList;
    SlidingTabView scrollTab;
    SlidingTabsAdapter scrollingTabsAdapter;
    /**
     * 点击音乐
     */
    private void clickMusic() {
        // The response arrives in MyHandle as a MusicBean with what = 1. The music panel opens
        // only when the response code is "OK".
        OkHttpUtil.doGet(this, HttpUrls.MUSIC_ZIYUAN.getUrl(), MusicBean.class, mHandle, 1);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground always pauses recording; onResume does not resume it, so the user
        // has to tap again.
        pauseRecord();
        if (mVideoMusicViewHolder.mMusicMediaPlayerUtil != null) {
            mVideoMusicViewHolder.mMusicMediaPlayerUtil.pausePlay();
        }
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoMusicViewHolder.mMusicMediaPlayerUtil != null) {
            mVideoMusicViewHolder.mMusicMediaPlayerUtil.resumePlay();
        }
        // The orientation listener only runs while the screen is in the foreground.
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(
                Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the processing dialog is dismissed here.
        if (mStopRecordDialog != null) {
            mStopRecordDialog.dismiss();
        }
    }

    /**
     * 传感器
     */
    private SensorManager mSensorManager = null;
    private TextView mWarnText;
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[1] is read as a whole-number pitch, and the checks act only while mRecording
            // is true. Strictly between -105 and -75 the warning is hidden. From -135 to -105 and
            // from -75 to -45, both inclusive, a yellow warning shows. Above -45 or below -135,
            // recording is paused and a red warning shows. For example -90 hides, -75 warns and
            // -30 pauses.
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                Log.e("WeChat", "Y：=" + (int) event.values[1]);
                Log.e("WeChat", "X：=" + (int) event.values[0]);
                Log.e("WeChat", "Z：=" + (int) event.values[2]);
                if ((int) event.values[1] > -105 && (int) event.values[1] < -75) {
                    if(mRecording)
                    mWarnText.setVisibility(View.GONE);
                }
                if((-105 >= (int) event.values[1] && (int) event.values[1] >= -135) || (-45 >= (int) event.values[1] && (int) event.values[1] >= -75)){
                    if(mRecording) {
                        mWarnText.setText("为了更好地拍摄效果,请尽量将手机垂直地面");
                        mWarnText.setBackground(getResources().getDrawable(R.drawable.record_warn_yellow));
                        mWarnText.setTextColor(getResources().getColor(R.color.black));
                        mWarnText.setVisibility(View.VISIBLE);
                    }
                }else if (((int) event.values[1] > -45 || (int) event.values[1] < -135)) {
                    if(mRecording) {
                        // pauseRecord clears mRecording, so further tilt events change nothing
                        // until recording resumes.
                        pauseRecord();
                        mWarnText.setText("拍摄角度已经严重倾斜,拍摄已经停止,请摆正后点击拍摄");
                        mWarnText.setBackground(getResources().getDrawable(R.drawable.record_warn_red));
                        mWarnText.setTextColor(getResources().getColor(R.color.black));
                        mWarnText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };




    private List<MusicBean.DataBean> musicBeanList;
    private long mLastClickTime;
    /**
     * Holds the activity weakly so a late network reply neither keeps a closed screen alive nor
     * touches it once collected.
     */
    private static class MyHandle extends Handler{
        private WeakReference<Activity> weakReference =  null;
        public MyHandle(Activity activity){
            weakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoRecordActivity activity = (VideoRecordActivity)weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what){
                case 1:
                    if (msg.obj != null) {
                        MusicBean musicBean = (MusicBean) msg.obj;
                        // On "OK" the existing list is cleared and refilled in place, because
                        // VideoMusicHolder was built with this same list object. Any other code
                        // shows the server message, and a null payload is ignored.
                        if (musicBean.getCode().equals("OK")) {
                            if (activity.musicBeanList != null) {
                                activity.musicBeanList.clear();
                            }
                            for (int i = 0; i < musicBean.getData().size(); i++) {
                                activity.musicBeanList.add(musicBean.getData().get(i));
                            }
                            // Marking the panel open also freezes the duration tabs and stops
                            // recordClick from loading the list again.
                            activity.isOpenMusicRoot = true;
                            activity.mVideoMusicViewHolder.addToParent();
                            activity.mVideoMusicViewHolder.show();
                        }else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST,musicBean.getMesg());
                        }
                    }
                    break;

            }
        }
    }
    /**
     * Built with this activity during field setup, before main runs, so clickMusic can post to it.
     */
    private Handler mHandle = new MyHandle(this);
    private String houseId;
}
