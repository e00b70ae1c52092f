/*
 * Builds a bottom panel that lists music tracks, slides in and out, and plays the chosen track.
 * The constructor inflates the layout and calls init. init places the root one screen height below
 * its spot, wires a MusicAdapter inside an LRecyclerViewAdapter with paging disabled, and prepares
 * two 300 ms translationY animators. Row taps go to MusicAdapter.chooseItem, which calls back into
 * this class through VideoMusicActionListener: onPlayMusic plays a cached file or downloads it
 * first, onStopMusic stops the player, and onUseClick hides the panel and reports the track to the
 * ActionListener. mShowed records the panel state set by the animator listeners. The content view
 * appears only after addToParent attaches it.
 */
package com.welvaza.agent.main.record.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.welvaza.agent.AppConfig;
import com.welvaza.agent.R;
import com.welvaza.agent.inter.VideoMusicActionListener;
import com.welvaza.agent.main.record.bean.MusicBean;
import com.welvaza.agent.main.record.util.DownloadUtil;
import com.welvaza.agent.main.record.util.MusicMediaPlayerUtil;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.ScreenDimenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoMusicHolder implements VideoMusicActionListener {
    //********************************定义成员变量********************************************
    protected Context mContext;
    protected ViewGroup mParentView;
    protected View mContentView;
    /**
     * This empty list is replaced by the constructor argument, and the adapter then uses that list
     * directly.
     */
    protected List<MusicBean.DataBean> musicBeanList = new ArrayList<>();


    //********************************定义工具类成员变量********************************************
    private String mTag;

    //********************************定义私有成员变量********************************************
    private View mRoot;
    private ActionListener mActionListener;
    private boolean mAnimating;
    /**
     * True from the start of the show animation until the end of the hide animation. show and hide
     * check it so that a state already reached is not animated again.
     */
    private boolean mShowed;
    private boolean mLoadData;
    private ObjectAnimator mShowAnimator;
    private ObjectAnimator mHideAnimator;

    private LRecyclerView mRlMusic;
    private MusicAdapter musicAdapter;
    private LRecyclerViewAdapter adapter;
    // 控制音乐播放的Util
    public MusicMediaPlayerUtil mMusicMediaPlayerUtil;


    /**
     * Receives panel callbacks. onHide is optional and does nothing by default, while
     * onChooseMusic must be implemented.
     */
    public abstract static class ActionListener {
        public void onHide() {
        }

        public abstract void onChooseMusic(MusicBean.DataBean musicBean);
    }

    public VideoMusicHolder(Context context, ViewGroup parentView, List<MusicBean.DataBean> musicBeanList) {
        mTag = getClass().getSimpleName();
        mContext = context;
        mParentView = parentView;
        // Inflated with no parent, so the root's layout params are not applied and the view stays
        // detached until addToParent.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.view_video_music, null, false);
        this.musicBeanList = musicBeanList;
        init(mContentView);
    }


    public void init(View content) {
        mRoot = content.findViewById(R.id.root);
        // Passing null still marks the root clickable, so touches on the panel are consumed
        // instead of reaching the views behind it.
        mRoot.setOnClickListener(null);
        mediaPlayer = new MediaPlayer();
        int screenHeight = ScreenDimenUtil.getInstance().getScreenHeight();
        // Starts one full screen height below its place, so it stays offscreen until the show
        // animator runs.
        mRoot.setTranslationY(screenHeight);

        mRlMusic = content.findViewById(R.id.lr_music);
        mRlMusic.setLayoutManager(new LinearLayoutManager(mContext));//这里用线性显示 类似于listview
        musicAdapter = new MusicAdapter(mContext, musicBeanList);
        musicAdapter.setmActionListener(this);
        adapter = new LRecyclerViewAdapter(musicAdapter);
        mRlMusic.setAdapter(adapter);
        // Pull-to-refresh and load-more are both off, so the list shows only the entries given at
        // construction.
        mRlMusic.setLoadMoreEnabled(false);
        mRlMusic.setPullRefreshEnabled(false);

        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();



        // Animates translationY from its current value to 0, sliding the panel up into place. The
        // hide animator moves it back down by the screen height.
        mShowAnimator = ObjectAnimator.ofFloat(mRoot, "translationY", 0);
        mShowAnimator.setInterpolator(interpolator);
        mShowAnimator.setDuration(300);

        mHideAnimator = ObjectAnimator.ofFloat(mRoot, "translationY", screenHeight);
        mHideAnimator.setInterpolator(interpolator);
        mHideAnimator.setDuration(300);
        // The helper is created here, so the hide button's stopPlay call below can run without its
        // own null check.
        if (mMusicMediaPlayerUtil == null) {
            mMusicMediaPlayerUtil = new MusicMediaPlayerUtil();
        }

        mShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
                if (mRoot != null) {
                    // Visibility is restored here because the hide animator leaves the root
                    // INVISIBLE.
                    if (mRoot.getVisibility() != View.VISIBLE) {
                        mRoot.setVisibility(View.VISIBLE);
                        mRoot.setOnClickListener(null);
                    }
                }
                // mShowed is set at the start rather than the end, so a second show() during the
                // slide does not restart it.
                mShowed = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
            }
        });


        content.findViewById(R.id.iv_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hide button calls onHide directly without running the hide animator. It
                // stops playback only when a listener is set.
                if (mActionListener != null) {
                    mActionListener.onHide();
                    mMusicMediaPlayerUtil.stopPlay();
                }
            }
        });


        mHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
                mShowed = false;
                if (mRoot != null) {
                    if (mRoot.getVisibility() == View.VISIBLE) {
                        mRoot.setVisibility(View.INVISIBLE);
                    }
                }
                // onHide runs after the slide finishes, so a hide from hide() or onUseClick is
                // reported once the panel is offscreen.
                if (mActionListener != null) {
                    mActionListener.onHide();
                }
            }
        });
        // Row clicks arrive through the wrapping LRecyclerViewAdapter, and their position is
        // handed to chooseItem.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                musicAdapter.chooseItem(position);
            }
        });
    }


    //***************************************** 音乐列表回调函数 ***************************************************

    MediaPlayer mediaPlayer;

    /**
     * Files are cached under AppConfig.MUSIC_PATH as "musicName_" plus the track name, so a track
     * named X resolves to MUSIC_PATH + "musicName_X". A cached file plays at once. Otherwise a
     * loading dialog covers the download, and the row is expanded and played only on success. On
     * error the dialog closes and the item keeps the flag chooseItem gave it.
     */
    @Override
    public void onPlayMusic(MusicAdapter musicAdapter, final MusicBean.DataBean item, final int position) {
        String musicName = "musicName_" + item.getName();
        String localPath = AppConfig.MUSIC_PATH + musicName;

        File file = new File(localPath);
        if (file.exists()) {
            item.setLocalPath(localPath);
            musicAdapter.expand(position);
            startPlayMusic(localPath);
        } else {
            final Dialog dialog = DialogUitl.loadingDialog(mContext, "");
            dialog.show();
            // DownloadUtil is created on the first download and reused for later ones.
            if (mDownloadUtil == null) {
                mDownloadUtil = new DownloadUtil();
            }

            mDownloadUtil.download(musicName, AppConfig.MUSIC_PATH, musicName, item.getUrl(), new DownloadUtil.Callback() {
                @Override
                public void onSuccess(File file) {
                    dialog.dismiss();
                    String path = file.getAbsolutePath();
                    // Uses the path of the file returned by the download rather than localPath.
                    item.setLocalPath(path);
                    musicAdapter.expand(position);
                    startPlayMusic(path);

                }

                @Override
                public void onError(Throwable e) {
                    dialog.dismiss();
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    @Override
    public void onStopMusic() {
        if (mMusicMediaPlayerUtil != null) {
            mMusicMediaPlayerUtil.stopPlay();
        }
    }

    /**
     * Slides the panel away only if it is shown, then passes a non-null track to onChooseMusic.
     * onHide follows later, when the hide animation ends.
     */
    @Override
    public void onUseClick(MusicBean.DataBean musicBean) {
        if (mShowed) {
            if (mHideAnimator != null) {
                mHideAnimator.start();
            }
        }
        if (mActionListener != null && musicBean != null) {
            mActionListener.onChooseMusic(musicBean);
        }
    }


    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;

    }

    private DownloadUtil mDownloadUtil;

    //播放音乐
    private void startPlayMusic(String path) {
        // Recreates the helper if the public field is null, so playback can still start.
        if (mMusicMediaPlayerUtil == null) {
            mMusicMediaPlayerUtil = new MusicMediaPlayerUtil();
        }
        mMusicMediaPlayerUtil.startPlay(path);


    }

    /**
     * Stops playback first, then slides the panel out only if it is shown.
     */
    public void hide() {
        if (mMusicMediaPlayerUtil != null) {
            mMusicMediaPlayerUtil.stopPlay();
        }
        if (mShowed) {
            if (mHideAnimator != null) {
                mHideAnimator.start();
            }
        }
    }

    /**
     * Does nothing if the panel is already shown or sliding in, since mShowed is set when the show
     * animation starts.
     */
    public void show() {
        if (!mShowed) {
            if (mShowAnimator != null) {
                mShowAnimator.start();
            }
        }
    }

    /**
     * Attaches the detached content view to the parent given at construction. removeParent
     * detaches it again.
     */
    public void addToParent() {
        if (mParentView != null) {
            if (mContentView != null) {
                mParentView.addView(mContentView);
            }
        }
    }

    public void removeParent() {
        if (mParentView != null) {
            if (mContentView != null) {
                mParentView.removeView(mContentView);
            }
        }
    }

}
