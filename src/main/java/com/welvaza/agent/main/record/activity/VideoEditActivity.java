/*
 * Lets the user trim a video, preview it, add background music, adjust the original and music
 * volume, and apply beauty and filter effects before moving on to a publish screen. A
 * TXVideoEditer obtained from VideoEditWrap drives the preview. The activity keeps its own play
 * state in mPLayStatus, which the touch handler, lifecycle callbacks and preview listener all read
 * to decide whether to pause, resume or restart. The range slider writes mCutStartTime and
 * mCutEndTime, and every playback restart and the final save use them. On next, the cut range is
 * applied to the editor, a cover frame is written as a PNG on a background task, and the matching
 * publish activity is started with the paths and range.
 */
package com.welvaza.agent.main.record.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.record.adapter.VideoMusicHolder;
import com.welvaza.agent.main.record.bean.MusicBean;
import com.welvaza.agent.main.record.util.BeautyHolder;
import com.welvaza.agent.main.record.util.VideoEditMusicViewHolder;
import com.welvaza.agent.main.record.util.VideoEditWrap;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.L;
import com.welvaza.agent.utils.ToastUtil;
import com.welvaza.agent.utils.WordUtil;
import com.yunbao.video.custom.RangeSliderViewContainer;
import com.yunbao.video.custom.VideoProgressController;
import com.yunbao.video.custom.VideoProgressView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the editor's process listener so that onProcessComplete can restart playback after
 * processing finishes.
 */
public class VideoEditActivity extends BaseActivity implements TXVideoEditer.TXVideoProcessListener {

    private static final String TAG = "VideoEditActivity";
    private RelativeLayout mRoot;
    private String mVideoPath;
    private long mVideoDuration;
    private TXVideoEditer mTXVideoEditer;
    private TextView mLeftTime, mRightTime;
    private RangeSliderViewContainer mCutterRangeSliderView;
    /**
     * Last position shown by previewAtTime, in milliseconds; a tap resumes from here only when it
     * lies at or after mCutStartTime.
     */
    private long mPreviewAtTime;
    /**
     * Holds one of the four STATUS_ values. STATUS_PAUSE is entered only from STATUS_PLAY, and
     * STATUS_PREVIEW_AT_TIME only through previewAtTime; the root touch handler picks pause,
     * resume or restart from this value.
     */
    private int mPLayStatus = STATUS_NONE;
    private static final int STATUS_NONE = 0;
    private static final int STATUS_PLAY = 1;
    private static final int STATUS_PAUSE = 2;
    private static final int STATUS_PREVIEW_AT_TIME = 3;
    /**
     * Cut range in milliseconds. main sets it to the whole video and the range slider updates it;
     * playback restarts, the 5 to 60 second check and setCutFromTime all read it.
     */
    private long mCutStartTime;
    private long mCutEndTime;
    private View mBtnNext;
    private BeautyHolder mBeautyHolder;
    private VideoEditMusicViewHolder mVolumeViewHolder;
    private int mSaveType;
    private ImageView mBtnPlay;
    /**
     * Set by onPause so that onResume resumes only playback this activity itself paused.
     */
    private boolean mPaused;
    /**
     * When true, choosing background music mutes the video's own track.
     */
    private boolean mHasOriginBgm;
    /**
     * When true, deleteOriginVideoFile keeps the source file.
     */
    private boolean localVideo;

    private int mMoPi; // 磨皮等级
    private int mMeibai; // 美白等级

    private FrameLayout mVideoLayout;
    private VideoProgressController mVideoProgressController;
    private VideoProgressView mVideoProgressView;
    /**
     * Created on the first music choice to read the track length, reused after that, and released
     * in release().
     */
    private MediaMetadataRetriever mMetadataRetriever;
    TXVideoEditConstants.TXPreviewParam param;
    float downX = 0, x2 = 0;
    private int mCurentLvjingPosition = 0; // 当前的滤镜位置
    /**
     * These flags track whether the beauty or filter panel is open, so a second tap on the same
     * button hides it; a touch on the root view clears both.
     */
    private boolean isMeihuaOpen = false;
    private boolean isLvjingOpen = false;
    /**
     * True while the music list is shown, so btn_music does not load it again; cleared when the
     * list hides.
     */
    private boolean isOpenMusicRoot = false;

    private VideoMusicHolder mVideoMusicViewHolder; // 背景音乐列表
    private MusicBean.DataBean mChosenMusic;
    private List<MusicBean.DataBean> musicBeanList = new ArrayList<>();
    /**
     * True from the start of generation until a failure; while it is set, back presses are
     * ignored.
     */
    private boolean isVideoScting = false;
    private String type;//盖楼 或 个人
    /**
     * type is compared only against RECORD_LEFE; any other value opens the house publish screen.
     */
    private static String RECORD_LEFE = "recordlife";
    private static String RECORD_HOUSE = "recordhouse";
    private String houseId;
    private boolean isFromLocal = false;// 是否从本地视频跳转过来的

    /**
     * Built while the activity is constructed on the main thread, so posted work and the music
     * response run there. MyHandle holds the activity only weakly, so a queued message does not
     * keep a finished activity alive.
     */
    private Handler mHandle = new MyHandle(this);

    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null referent means the activity is gone, so the message is dropped.
            VideoEditActivity activity = (VideoEditActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what){
                // The what value 1 is the one passed with mHandle in clickMusic.
                case 1:
                    if(msg.obj != null) {
                        MusicBean musicBean= (MusicBean) msg.obj;
                        // On code OK, the list given to mVideoMusicViewHolder's constructor is
                        // refilled in place rather than replaced, then the panel is attached and
                        // shown; any other code shows the response message as an error toast.
                        if (musicBean.getCode().equals("OK")) {
                            if(activity.musicBeanList != null)
                                activity.musicBeanList.clear();
                            for(int i=0;i<musicBean.getData().size();i++){
                                activity.musicBeanList.add(musicBean.getData().get(i));
                            }
                            activity.isOpenMusicRoot = true;
                            activity.mVideoMusicViewHolder.addToParent();
                            activity.mVideoMusicViewHolder.show();
                        }else{
                            ToastUtil.show(activity,ToastUtil.ERROR_TOAST,musicBean.getMesg());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_edit;
    }

    @Override
    protected void main() {
        // Intent extras are read before the editor is created because createVideoEditer takes
        // mVideoPath.
        mRoot = findViewById(R.id.root);
        Intent intent = getIntent();
        localVideo = intent.getBooleanExtra("localvideo", false);
        mVideoPath = intent.getStringExtra("videoPath");
        mVideoDuration = intent.getLongExtra("videoDuration", 0);
        mHasOriginBgm = intent.getBooleanExtra("videoHasBgm", false);
        isFromLocal = intent.getBooleanExtra("fromlocal",false);
        mTXVideoEditer = VideoEditWrap.getInstance().createVideoEditer(this, mVideoPath);
        type = getIntent().getStringExtra("type");
        // A touch on the root first hides the beauty panel, then acts by status: playing pauses,
        // paused resumes, and after a seek playback restarts at the seek point, or at the cut
        // start if the seek point is earlier. For example, with a cut of 2000 to 8000 ms, a seek
        // to 1500 plays 2000 to 8000 and a seek to 4000 plays 4000 to 8000.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();

                        if (mBeautyHolder != null) {
                            mBeautyHolder.hide();
                            isLvjingOpen = false;
                            isMeihuaOpen = false;
                        }
                        switch (mPLayStatus) {

                            case STATUS_PLAY:
                                pausePlay();
                                break;
                            case STATUS_PAUSE:
                                resumePlay();
                                break;
                            case STATUS_PREVIEW_AT_TIME:

                                if (mPreviewAtTime >= mCutStartTime) {
                                    startPlay(mPreviewAtTime, mCutEndTime);
                                } else {
                                    startPlay(mCutStartTime, mCutEndTime);
                                }

                                break;
                            default:
                                break;
                        }
                        break;
                }
                // Returning true consumes the event, so the root keeps receiving the rest of the
                // gesture.
                return true;
            }
        });

        mVideoMusicViewHolder = new VideoMusicHolder(mContext, mRoot,musicBeanList);
        mVideoMusicViewHolder.setActionListener(new VideoMusicHolder.ActionListener() {
            // A choice with no local path, or with a duration that cannot be read or is 0, is
            // ignored and no track is applied. Otherwise the track is set at volume 0.8 and
            // looped, the video's own sound is muted if it has original music, the choice is
            // stored for the volume panel, and playback restarts from the cut start.
            @Override
            public void onChooseMusic(MusicBean.DataBean bean) {
                if (mTXVideoEditer == null) {
                    return;
                }
                if (bean != null) {
                    String path = bean.getLocalPath();
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }

                    long duration = 0;
                    if (mMetadataRetriever == null) {
                        mMetadataRetriever = new MediaMetadataRetriever();
                    }
                    try {
                        // When the read fails or the duration value is missing, the parse throws
                        // and the catch leaves duration at 0, which the next check rejects.
                        mMetadataRetriever.setDataSource(path);
                        duration = Long.parseLong(mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (duration == 0) {
                        return;
                    }
                    // The measured length in milliseconds is written back onto the bean as a
                    // string.
                    bean.setDuration(String.valueOf(duration));
                    mTXVideoEditer.setBGM(path);
                    mTXVideoEditer.setBGMVolume(0.8f);
                    // 循环播放背景音乐
                    mTXVideoEditer.setBGMLoop(true);

                    if (mHasOriginBgm) {
                        mTXVideoEditer.setVideoVolume(0f);
                    }
                    mChosenMusic = bean;
                    if (mVolumeViewHolder != null) {
                        mVolumeViewHolder.setMusicBean(bean);
                    }
                    // Stopping before startPlay() lets the new track start from the cut start
                    // together with the picture.
                    mTXVideoEditer.stopPlay();
                    startPlay();
                }
            }

            @Override
            public void onHide() {
                super.onHide();

                // The flag is cleared before detaching so that btn_music can fetch the list again.
                isOpenMusicRoot = false;
                mVideoMusicViewHolder.removeParent();
            }
        });

        // The beauty panel's callbacks go to mEffectListener; the process listener lets
        // onProcessComplete restart playback.
        mBeautyHolder = new BeautyHolder(mContext, (ViewGroup) findViewById(R.id.root));
        mBeautyHolder.setEffectListener(mEffectListener);
        mTXVideoEditer.setVideoProcessListener(this);
        mBtnNext = findViewById(R.id.btn_next);
        mBtnPlay = findViewById(R.id.btn_play);

        mLeftTime = findViewById(R.id.tv_left_time);
        mRightTime = findViewById(R.id.tv_right_time);

        mVideoLayout = findViewById(R.id.video_layout);
        // The preview is bound to video_layout before playback starts below.
        param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = mVideoLayout;
        param.renderMode = 2;
        mTXVideoEditer.initWithPreview(param);

        // The initial cut covers the whole video, from 0 to the duration passed in the intent; a
        // missing duration extra gives a range of 0 to 0.
        mCutStartTime = 0;
        mCutEndTime = mVideoDuration;

        startPlay(mCutStartTime, mCutEndTime);

        // Progress and finish callbacks from this listener update the time labels and loop the cut
        // range.
        mTXVideoEditer.setTXVideoPreviewListener(mPreviewListener);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Builds the thumbnail strip and the range slider; it relies on mTXVideoEditer having been
        // created above.
        initVideoProgressLayout();
    }

    /**
     * 开始播放
     */
    private void startPlay(long startTime, long endTime) {
        // Plays the given range without moving the music start, unlike startPlay(). The status
        // becomes STATUS_PLAY only if an editor exists, but the play button is hidden either way.
        if (mTXVideoEditer != null) {
            mTXVideoEditer.startPlayFromTime(startTime, endTime);
            mPLayStatus = STATUS_PLAY;
        }

        if (mBtnPlay != null && mBtnPlay.getVisibility() == View.VISIBLE) {
            mBtnPlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        // Plays the stored cut range and moves the music start to the same range so music and
        // picture restart together; nothing happens once the editor has been released.
        if (mTXVideoEditer != null) {
            mPLayStatus = STATUS_PLAY;

            mTXVideoEditer.startPlayFromTime(mCutStartTime, mCutEndTime);
            mTXVideoEditer.setBGMStartTime(mCutStartTime, mCutEndTime);
            hidePlayBtn();
        }

    }

    private void hidePlayBtn() {
        if (mBtnPlay != null && mBtnPlay.getVisibility() == View.VISIBLE) {
            mBtnPlay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlay() {
        // Only a playing editor is paused, so calling this while paused or after a seek leaves the
        // status alone; the play button is shown in every case.
        if (mPLayStatus == STATUS_PLAY) {
            mPLayStatus = STATUS_PAUSE;

            if (mTXVideoEditer != null) {
                mTXVideoEditer.pausePlay();
            }
        }

        if (mBtnPlay != null && mBtnPlay.getVisibility() != View.VISIBLE) {
            mBtnPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 恢复播放
     */
    private void resumePlay() {
        // Only STATUS_PAUSE moves back to STATUS_PLAY, and the play button is hidden regardless.
        if (mPLayStatus == STATUS_PAUSE) {
            mPLayStatus = STATUS_PLAY;

            if (mTXVideoEditer != null) {
                mTXVideoEditer.resumePlay();
            }
        }

        if (mBtnPlay != null && mBtnPlay.getVisibility() == View.VISIBLE) {
            mBtnPlay.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Pausing first and then overwriting the status with STATUS_PREVIEW_AT_TIME makes the next
     * root tap restart from the seek point instead of resuming at the old position. The left label
     * shows the seek time, for example 65000 ms gives 01:05s.
     */
    public void previewAtTime(long timeMs) {

        pausePlay();
        mTXVideoEditer.previewAtTime(timeMs);
        mLeftTime.setText(duration(timeMs) + "s");

        mPLayStatus = STATUS_PREVIEW_AT_TIME;
        mPreviewAtTime = timeMs;
    }

    /**
     * 编辑页按钮点击
     *
     * @param view btn
     */
    public void editClick(View view) {
        // Dispatches the edit buttons by view id.
        switch (view.getId()) {
            case R.id.btn_music: // 音乐
                // The music list is fetched again each time it is opened, and playback pauses
                // while it is shown.
                if (!isOpenMusicRoot) {
                    clickMusic();
                    pausePlay();
                }
                break;
            case R.id.btn_music_volume: // 音量
                clickMusicVolume();
                break;
            case R.id.btn_meiyan: //美颜相关

                // The toggle trusts these flags rather than the panel itself, so any code that
                // hides the panel elsewhere has to reset them, as the root touch handler does.
                if (!isMeihuaOpen) {
                    mBeautyHolder.toggle(0);
                    isMeihuaOpen = true;
                } else {
                    isMeihuaOpen = false;
                    if (mBeautyHolder != null) {
                        mBeautyHolder.hide(); // 关闭美颜面板
                    }
                }

                break;
            case R.id.btn_filter: // 滤镜
                if (!isLvjingOpen) {
                    mBeautyHolder.toggle(1);
                    isLvjingOpen = true;
                } else {
                    isLvjingOpen = false;
                    if (mBeautyHolder != null) {
                        mBeautyHolder.hide(); // 关闭滤镜面板
                    }
                }

                break;
            case R.id.btn_next:
                // Allowed cut lengths run from 5000 to 60000 ms inclusive; for example, a cut of 0
                // to 70000 is rejected as over 60 s, and one of 1000 to 4000 as under 5 s.
                if ((mCutEndTime - mCutStartTime) > 1000 * 60) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST,"视频不能超过60s");
                    return;
                }
                if ((mCutEndTime - mCutStartTime) < 1000 * 5) {
                    ToastUtil.show(this,ToastUtil.WARDING_TOAST, "视频不能短于5s");
                    return;
                }
                toNext();
                break;
        }
    }

    /**
     * These callbacks apply effects straight to the editor. Both beauty levels are kept in fields
     * because setBeautyFilter takes both values at once.
     */
    private BeautyHolder.EffectListener mEffectListener = new BeautyHolder.EffectListener() {
        @Override
        public void onFilterChanged(Bitmap bmp, int effectIndex) {
            if (mTXVideoEditer != null) {
                // Each filter change sets the special ratio to 0.7 before applying the bitmap, and
                // the chosen index is kept in mCurentLvjingPosition.
                mTXVideoEditer.setSpecialRatio(0.7f);
                mTXVideoEditer.setFilter(bmp);
                mCurentLvjingPosition = effectIndex;
            }
        }

        @Override
        public void onMeiBaiChanged(int progress) {
            // Slider progress is divided by 10 with integer division, so 75 gives 7 and 9 gives 0;
            // the other level is sent again unchanged.
            mMeibai = progress / 10;
            if (mTXVideoEditer != null) {
                mTXVideoEditer.setBeautyFilter(mMoPi, mMeibai);
            }
        }

        @Override
        public void onMoPiChanged(int progress) {
            mMoPi = progress / 10;
            if (mTXVideoEditer != null) {
                mTXVideoEditer.setBeautyFilter(mMoPi, mMeibai);
            }
        }
    };

    /**
     * 进入下一步，生成视频
     */
    private void toNext() {
        // The value 601 is passed on to the publish screen as the saveType extra.
        mSaveType = 601;
        generateVideo();
    }

    /**
     * 保存剪辑区间并生成封面图
     */
    private void generateVideo() {
        L.e(TAG, "toNext------->生成视频");
        if (mTXVideoEditer == null) {
            return;
        }
        // Ranges under 1000 ms are rejected with a toast and nothing is saved.
        if ((mCutEndTime - mCutStartTime) < 1000) {
            ToastUtil.show(this,ToastUtil.WARDING_TOAST, WordUtil.getString(R.string.video_duration_too_short));
            return;
        }

        // Playback stops and the status is cleared so that no touch or lifecycle callback restarts
        // the preview while saving.
        mTXVideoEditer.stopPlay();
        mPLayStatus = STATUS_NONE;

        // isVideoScting blocks back presses until onGenerateFailure clears it. The cut range is
        // set on the editor, and the editor is handed to VideoEditWrap's shared instance before
        // the cover is built.
        isVideoScting = true;
        mTXVideoEditer.setCutFromTime(mCutStartTime, mCutEndTime);
        VideoEditWrap.getInstance().saveVideoEditer(mTXVideoEditer);

        generateCoverFile();
    }

    /**
     * 生成视频失败
     */
    private void onGenerateFailure() {
        // Re-enables the next button that generateCoverFile disabled and clears isVideoScting so
        // back works again.
        ToastUtil.show(this,ToastUtil.ERROR_TOAST, WordUtil.getString(R.string.generate_video_failed));
        mBtnNext.setEnabled(true);
        isVideoScting = false;
    }

    /**
     * 生成视频封面图
     */
    private void generateCoverFile() {
        L.e(TAG, "generateCoverFile------->生成视频的封面图");
        mPLayStatus = STATUS_NONE;
        // The next button stays disabled until the task either starts the publish screen or fails.
        mBtnNext.setEnabled(false);
        // The frame read and PNG write run off the main thread; onPostExecute runs back on it.
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                // A missing source file returns null, which onPostExecute treats as a failure.
                File file = new File(mVideoPath);
                if (file.exists() == false) {
                    return null;
                }
                // 创建MediaMetadataRetriever对象
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                // 设置输入文件源，这里一定注意是String类型
                mmr.setDataSource(mVideoPath);
                // 获取视频开头的一帧，时间单位为微秒
                Bitmap bmp = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                // The frame is taken closest to time 0 of the whole file, not of the cut range; a
                // null frame also ends the task as a failure.
                if (bmp == null) {
                    return null;
                }

                // The cover is written next to the video, its extension replaced, e.g. "/a/b.mp4"
                // or "/a/b.mov" becomes "/a/b.png".
                String coverFilePath = mVideoPath.replaceAll("\\.[^./]*$", "") + ".png";
                File coverFile = new File(coverFilePath);
                FileOutputStream out = null;
                // The PNG is written at quality 100. The stream is closed again in finally so it
                // is closed even if compress throws, and the bitmap is recycled on both paths.
                try {
                    out = new FileOutputStream(coverFile);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bmp.recycle();
                }

                return coverFilePath;
            }

            @Override
            protected void onPostExecute(String coverFilePath) {

                L.e(TAG, "generateCoverFile------->coverFilePath  "+coverFilePath);

                // A non-empty path picks the publish screen by type: RECORD_LEFE opens
                // VideoPublishActivity, and any other value opens VideoPublishHouseActivity.
                if (!TextUtils.isEmpty(coverFilePath)) {
                    Intent intent;

                    if (VideoEditActivity.this.type.equals(RECORD_LEFE)) {
                        intent = new Intent(mContext, VideoPublishActivity.class);
                    } else {
                        intent = new Intent(mContext, VideoPublishHouseActivity.class);
                    }
                    // The cut times travel as strings while videoDuration stays a long, so the
                    // receiver has to read each one with the matching getter.
                    intent.putExtra("videoPath", mVideoPath);
                    intent.putExtra("videoCoverPath", coverFilePath);
                    intent.putExtra("saveType", mSaveType);
                    intent.putExtra("videoDuration", mVideoDuration);
                    intent.putExtra("cutstarttime",String.valueOf(mCutStartTime));
                    intent.putExtra("cutendtime",String.valueOf(mCutEndTime));
                    startActivity(intent);
                    // finish() ends this screen, so going back from the publish screen does not
                    // return here.
                    finish();
                    L.e(TAG, "generateCoverFile------->跳转到发布！！");
                } else {
                    onGenerateFailure();
                }
            }
        }.execute();
    }


    // 处理进度回调，此处不使用
    @Override
    public void onProcessProgress(float progress) {
    }

    /**
     * Pauses only the editor and leaves mPLayStatus at STATUS_PLAY, so onResume knows to resume
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        if (mPLayStatus == STATUS_PLAY) {
            if (mTXVideoEditer != null) {
                mTXVideoEditer.pausePlay();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only after a pause seen by onPause, and only if playback was running at that
        // time.
        if (mPaused) {
            mPaused = false;
            if (mPLayStatus == STATUS_PLAY) {
                if (mTXVideoEditer != null) {
                    mTXVideoEditer.resumePlay();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // While a video is being generated, back presses do nothing; otherwise a confirm dialog
        // runs exit() when the user confirms.
        if (!isVideoScting) {
            DialogUitl.showSimpleDialog(mContext, "是否退出编辑", new DialogUitl.SimpleCallback() {
                @Override
                public void onConfirmClick(Dialog dialog, String content) {
                    exit();
                }
            });
        }

    }

    /**
     * release() runs before super.onBackPressed(), so the editor and its listeners are torn down
     * before the activity finishes.
     */
    public void exit() {
        release();
        super.onBackPressed();
    }

    /**
     * Deletes the source file unless the path is empty or the user picked the video (localVideo).
     */
    private void deleteOriginVideoFile() {
        if (TextUtils.isEmpty(mVideoPath)) {
            return;
        }
        if (localVideo) {//如果用户选择的视频，不需要删除。
            return;
        }
        File file = new File(mVideoPath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void clickMusicVolume() {
        // The volume panel is built and attached only once, with mHasOriginBgm passed to its
        // setup; later calls only refresh the chosen music and show it.
        if (mVolumeViewHolder == null) {
            mVolumeViewHolder = new VideoEditMusicViewHolder(mContext, mRoot, mHasOriginBgm);
            mVolumeViewHolder.setActionListener(new VideoEditMusicViewHolder.ActionListener() {
                @Override
                public void onOriginalVolumeChanged(float volume) {
                    if (mTXVideoEditer != null) {
                        mTXVideoEditer.setVideoVolume(volume);
                    }
                }

                @Override
                public void onBgmVolumeChanged(float volume) {
                    if (mTXVideoEditer != null) {
                        mTXVideoEditer.setBGMVolume(volume);
                    }
                }

                @Override
                public void onHide() {

                }
            });
            mVolumeViewHolder.addToParent();
        }

        if (mChosenMusic != null) {
            mVolumeViewHolder.setMusicBean(mChosenMusic);
        }
        mVolumeViewHolder.show();
    }

    /**
     * Waits 3 seconds, then restarts the cut range on the main thread if the editor has not been
     * released.
     */
    private void refreshPlay() {

        Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (mTXVideoEditer != null) {
                            startPlay(mCutStartTime, mCutEndTime);
                        }
                    }
                });

    }

    private void clickMusic() {
        // The response is posted to mHandle with what value 1, where the music list is filled and
        // shown.
        OkHttpUtil.doGet(this, HttpUrls.MUSIC_ZIYUAN.getUrl(), MusicBean.class, mHandle, 1);
    }


    @Override
    public void onProcessComplete(TXVideoEditConstants.TXGenerateResult result) {
        // Only a zero retCode schedules refreshPlay; any other result is just logged.
        Log.e("==", "====onReverseComplete result" + result);
        if (result.retCode == 0) {
            refreshPlay();
            return;
        }
    }

    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss once an hour is reached, and drops the
     * sub-second remainder. For example, 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5
     * seconds, so 01:02:05; 65000 gives 01:05.
     */
    public static String duration(long millsec) {

        long second = millsec / 1000;
        long hours = second / 3600;          //转换小时
        second = second % 3600;         //剩余秒数
        long minute = second / 60;           //转换分钟
        second = second % 60;                //剩余秒数
        return  hours == 0L
                ? asTwoDigit(minute) + ":" +asTwoDigit(second)
                : asTwoDigit(hours) + ":" + asTwoDigit(minute) + ":" + asTwoDigit(second);
    }

    /**
     * Pads only values below 10, so 7 gives 07 and 123 stays 123.
     */
    public static String asTwoDigit(long num) {
        return (num < 10 ? "0" : "") + String.valueOf(num);
    }

    /**
     * Releases the metadata reader and the volume panel, then clears effects on the editor, stops
     * and cancels it, and detaches each listener before releasing it. The fields are nulled last
     * so that the null checks in callbacks and timers skip a released editor.
     */
    private void release() {
        if (mMetadataRetriever != null) {
            try {
                mMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mVolumeViewHolder != null) {
            mVolumeViewHolder.release();
        }
        if (mTXVideoEditer != null) {
            mTXVideoEditer.deleteAllEffect();
            mTXVideoEditer.stopPlay();
            mTXVideoEditer.cancel();
            mTXVideoEditer.setVideoProcessListener(null);
            mTXVideoEditer.setThumbnailListener(null);
            mTXVideoEditer.setTXVideoPreviewListener(null);
            mTXVideoEditer.setVideoGenerateListener(null);
            mTXVideoEditer.release();
        }
        mMetadataRetriever = null;
        mTXVideoEditer = null;
        mVolumeViewHolder = null;
    }

    private void initVideoProgressLayout() {
        // The screen width in pixels sets both the progress view width and the controller's
        // display width.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        int screenWidth = point.x;
        mVideoProgressView = findViewById(R.id.progress_view);
        mVideoProgressView.setViewWidth(screenWidth);
        mVideoProgressView.setThumbnailData();
        mVideoProgressController = new VideoProgressController(mVideoDuration);
        mVideoProgressController.setVideoProgressView(mVideoProgressView);
        mVideoProgressController.setThumbnailPicListDisplayWidth(10);

        //获取10张缩略图
        mTXVideoEditer.getThumbnail(10, 100, 100, false, mThumbnailListener);
        // Ten 100 by 100 thumbnails are requested from the editor and arrive through
        // mThumbnailListener; dragging the progress bar calls previewAtTime through the seek
        // listener.
        mVideoProgressController.setVideoProgressSeekListener(mVideoProgressSeekListener);
        // 设置进度条的实际显示宽度
        mVideoProgressController.setVideoProgressDisplayWidth(screenWidth);
        // The range slider starts out spanning 0 to mVideoDuration, matching the initial cut set
        // in main, and reports its changes to mOnDurationChangeListener.
        mCutterRangeSliderView = new RangeSliderViewContainer(this);
        mCutterRangeSliderView.init(mVideoProgressController, 0, mVideoDuration, mVideoDuration);
        mCutterRangeSliderView.setDurationChangeListener(mOnDurationChangeListener);
        mVideoProgressController.addRangeSliderView(mCutterRangeSliderView);
    }

    private TXVideoEditer.TXVideoPreviewListener mPreviewListener = new TXVideoEditer.TXVideoPreviewListener() {
        @Override
        public void onPreviewProgress(int time) {
            // Updates happen only while playing, so a paused or seeked frame keeps its label. The
            // callback value is divided by 1000 to get the milliseconds used below; for example,
            // 2500000 becomes 2500, shown as 00:02s.
            if (mPLayStatus == STATUS_PLAY) {
                long currentTimeMs = time / 1000;
                Log.e("currentTimeMs", "currentTimeMs===" + currentTimeMs);
                mLeftTime.setText(duration(currentTimeMs) + "s");
                mRightTime.setText(duration(mCutEndTime) + "s");
                mVideoProgressController.setCurrentTimeMs(currentTimeMs);
            }
        }

        @Override
        public void onPreviewFinished() {
            // When the end of the range is reached during playback, the same cut range starts
            // again, so the preview loops.
            if (mPLayStatus == STATUS_PLAY) {
                startPlay(mCutStartTime, mCutEndTime);
            }
        }
    };

    /**
     * A zero retCode builds the cover; any other result goes to onGenerateFailure.
     */
    private TXVideoEditer.TXVideoGenerateListener mTXVideoGenerateListener = new TXVideoEditer.TXVideoGenerateListener() {
        @Override
        public void onGenerateProgress(float progress) {

        }

        @Override
        public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {

            L.e(TAG, "onGenerateComplete------->");
            if (result.retCode == 0) {
                generateCoverFile();
            } else {
                onGenerateFailure();
            }
        }
    };
    private TXVideoEditer.TXThumbnailListener mThumbnailListener = new TXVideoEditer.TXThumbnailListener() {
        @Override
        public void onThumbnail(final int index, long timeMs, final Bitmap bitmap) {
            Log.i("VideoEditActivity", "onThumbnail: index = " + index + ",timeMs:" + timeMs);
            // Thumbnails are added through mHandle so that the view is only touched on the main
            // thread.
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    mVideoProgressView.addThumbnail(bitmap);
                }
            });
        }
    };
    private VideoProgressController.VideoProgressSeekListener mVideoProgressSeekListener = new VideoProgressController.VideoProgressSeekListener() {

        // Both live seeking and the end of a seek show the frame at that time and set
        // STATUS_PREVIEW_AT_TIME.
        @Override
        public void onVideoProgressSeek(long currentTimeMs) {
            Log.e("VideoEditActivity", "onVideoProgressSeek, currentTimeMs = " + currentTimeMs);
            previewAtTime(currentTimeMs);
        }

        @Override
        public void onVideoProgressSeekFinish(long currentTimeMs) {
            Log.e("VideoEditActivity", "onVideoProgressSeekFinish, currentTimeMs = " + currentTimeMs);
            previewAtTime(currentTimeMs);
        }
    };
    private RangeSliderViewContainer.OnDurationChangeListener mOnDurationChangeListener = new RangeSliderViewContainer.OnDurationChangeListener() {
        @Override
        public void onDurationChange(long leftTime, long rightTime) {
            // Playback pauses and both labels show the new bounds. The range is applied to the
            // editor and stored in mCutStartTime and mCutEndTime, which startPlay, the length
            // checks on next and generateVideo all read.
            pausePlay();
            if (mTXVideoEditer != null) {
                mTXVideoEditer.setCutFromTime(leftTime, rightTime);
            }
            Log.e("startTime", "startTime=" + leftTime + "------endTime=" + rightTime);
            mLeftTime.setText(duration(leftTime) + "s");
            mRightTime.setText(duration(rightTime) + "s");

            mCutStartTime = leftTime;
            mCutEndTime = rightTime;
        }
    };

}
