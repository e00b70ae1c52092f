/*
 * Plays a swipeable list of videos handed in through the launching intent, with a second page that
 * shows the current uploader's profile. The pager holds the player fragment at index 0 and the
 * profile fragment at index 1. changeVideo records the current video's user and agent ids and
 * decides whether swiping to the profile is allowed; onPageSelected pauses or resumes playback and
 * loads that user's videos. The action listener given to the player opens map navigation, sharing,
 * chat and viewer dialogs. Follow events from EventBus and paged network replies through the
 * handler feed updates back into the player fragment.
 */
package com.welvaza.agent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.base.AudioAbsActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.event.FollowEvent;
import com.welvaza.agent.fragment.VideoPlayFragment;
import com.welvaza.agent.fragment.VideoShareFragment;
import com.welvaza.agent.fragment.VisibleFragment;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.inter.GlobalLayoutChangedListener;
import com.welvaza.agent.inter.VideoChangeListener;
import com.welvaza.agent.main.me.activity.UserActivity;
import com.welvaza.agent.main.me.fragment.OtherFragment;
import com.welvaza.agent.main.message.activity.ChatActivity;
import com.welvaza.agent.presenter.GlobalLayoutPresenter;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;
import com.welvaza.agent.utils.VideoPlayWrap;
import com.welvaza.agent.utils.ViewPagerSlide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayActivity extends AudioAbsActivity implements ViewPager.OnPageChangeListener, GlobalLayoutChangedListener, VideoChangeListener {

    /**
     * Custom pager whose swiping is switched on or off per video by changeVideo.
     */
    private ViewPagerSlide mViewPager;
    private FragmentManager mFragmentManager;
    private VideoPlayFragment mVideoPlayFragment;
    private VideoShareFragment mShareFragment;
    /**
     * Reused buffer for a loaded page of videos; it is cleared before each page is copied in, so
     * only the latest page is ever passed to the adapter.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mInsertVideoList = new ArrayList<>();
    private GlobalLayoutPresenter mPresenter;
    private OtherFragment otherFragment;
    private int mPage = 0;
    /**
     * Start index and page number read from the intent in main and handed to the player fragment
     * through its DataHelper.
     */
    private int mPosition;
    private ArrayList<VideoBean.DataBean.ListBean> mVideoList;
    /**
     * Id of the current video's user; the profile page loads its videos from this value, so it
     * must be set by changeVideo or onPageSelected before page 1 opens.
     */
    private String userId = "";
    /**
     * Agent id of the current video; "0" both locks the pager and stops avatar clicks from opening
     * the user page.
     */
    private String agentId = "";
    /**
     * Launch type from the intent; "noenter" locks the pager, and the value is also sent as a
     * request parameter by loadMore.
     */
    private String type = "";
    private boolean isGaode;//是否安装高德地图
    private boolean isBaidu;//是否安装百度地图
    private boolean isTencent;//是否安装腾讯地图
    /**
     * True only when none of the three map apps was found by the last navigation request.
     */
    private boolean isNone;//三个地图都没有安装

    /**
     * Static, so shared by every instance; onAddressNavigation stores the chosen video's
     * coordinates here and the toHereBy methods read them later from the dialog callbacks.
     */
    private static String LAT_MAP = "";//商家定位的纬度
    private static String LONG_MAP = "";//商家定位的经度


    /**
     * Packs the list, start position, page and type into one nested Bundle under "bundle"; main
     * reads the same keys back, so both sides must change together.
     */
    public static void forwardVideoPlay(Context context, int mPosition, int mPage, ArrayList<VideoBean.DataBean.ListBean> dataBeanList, String type) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("databeanlist", dataBeanList);
        bundle.putInt("videoPosition", mPosition);
        bundle.putInt("videoPage", mPage);
        bundle.putString("type", type);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * The window flags are added here because the base class asks for the layout during setup,
     * which puts them on the window before the content is shown.
     */
    @Override
    protected int getLayoutId() {
        Window window = getWindow();
        //点亮屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_video_play;
    }

    /**
     * Builds the two pages, connects the player fragment to this activity's data and actions, then
     * registers for EventBus; the matching unregister is in onDestroy.
     */
    @Override
    protected void main() {
        super.main();
        mFragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = new ArrayList<>();
        // Every read goes through the "bundle" extra, so starting this activity other than through
        // forwardVideoPlay leaves that extra null and these reads fail.
        mPosition = getIntent().getBundleExtra("bundle").getInt("videoPosition");
        mPage = getIntent().getBundleExtra("bundle").getInt("videoPage");
        mVideoList = (ArrayList<VideoBean.DataBean.ListBean>) getIntent().getBundleExtra("bundle").getSerializable("databeanlist");
        type = getIntent().getBundleExtra("bundle").getString("type");
        mVideoPlayFragment = new VideoPlayFragment();
        otherFragment = new OtherFragment();
        // The helper returns the values taken from the intent; it must be set before the pager
        // attaches the fragment so the fragment can read its first list and position.
        mVideoPlayFragment.setDataHelper(new VideoPlayFragment.DataHelper() {
            @Override
            public int getInitPosition() {
                return mPosition;
            }

            @Override
            public List<VideoBean.DataBean.ListBean> getInitVideoList() {
                return mVideoList;
            }

            @Override
            public void loadMoreData(int nextPage) {
            }

            @Override
            public int getInitPage() {
                return mPage;
            }

            @Override
            public void initData() {

            }

        });
        mVideoPlayFragment.setActionListener(mActionListener);
        fragmentList.add(mVideoPlayFragment);

        // Tells the profile fragment it is shown inside this player rather than as the main user
        // centre.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMainUserCenter", false);


        otherFragment.setArguments(bundle);
        fragmentList.add(otherFragment);

        mViewPager = findViewById(R.id.viewPager);
        // Both fragments are built up front, so getItem simply returns them by index: 0 is the
        // player and 1 is the profile.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        mViewPager.addOnPageChangeListener(this);
        // The presenter watches layout changes of the pager; addLayoutListener and
        // removeLayoutListener pass straight through to it.
        mPresenter = new GlobalLayoutPresenter(this, mViewPager);
        EventBus.getDefault().register(VideoPlayActivity.this);//注册
        setSwipeBackEnable(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Selecting page 1 pauses playback and loads the profile, or opens login instead when no user
     * id is stored; selecting page 0 resumes playback and refreshes userId from the current video.
     * Either way the player fragment is told the outer page changed, except on the login path,
     * which returns early.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            // An empty stored user id sends the user to login instead of loading the profile.
            if (SharedPreferencesUtil.getInstance().getUserid().equals("")){
                if (mVideoPlayFragment.mPlayView != null) {
                    mVideoPlayFragment.mPlayView.clickPausePlay();
                }
                LoginActivity.forwardLogin(this);
                return;

            }
            if (mVideoPlayFragment.mPlayView != null) {
                mVideoPlayFragment.mPlayView.clickPausePlay();
            }
            otherFragment.loadVideo(userId);
        } else {
            if (mVideoPlayFragment.mPlayView != null) {
                mVideoPlayFragment.mPlayView.clickResumePlay();
            }
            // Refreshes userId from the video now on screen, so the next swipe to the profile
            // loads the right user.
            userId = String.valueOf(mVideoPlayFragment.getCurListBean().getUserId());
        }
        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.onOuterPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Detaches listeners, helper and presenter before the base teardown, so no callback reaches a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (mViewPager != null) {
            mViewPager.clearOnPageChangeListeners();
        }
        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.setDataHelper(null);
            mVideoPlayFragment.setActionListener(null);
        }
        removeLayoutListener();
        if (mPresenter != null) {
            mPresenter.release();
        }

        EventBus.getDefault().unregister(VideoPlayActivity.this);//解注册
        // Drops any queued network reply so the handler does not insert videos after the activity
        // is gone.
        mHandle.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void addLayoutListener() {
        if (mPresenter != null) {
            mPresenter.addLayoutListener();
        }
    }

    @Override
    public void removeLayoutListener() {
        if (mPresenter != null) {
            mPresenter.removeLayoutListener();
        }
    }

    /**
     * Runs on the main thread; events without a target user id are ignored, otherwise the player
     * updates the follow state it shows for that user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        String touid = event.getTouid();
        if (touid != null) {
            if (mVideoPlayFragment != null) {
                mVideoPlayFragment.refreshVideoAttention(touid, event.getIsAttention());
            }
        }
    }

    private VisibleFragment visibleFragment;
    private long mLastClickTime;

    /**
     * Lets through at most one click per second; for clicks at 1000 ms, 1500 ms and 2100 ms only
     * the first and third pass, because a rejected click does not update mLastClickTime.
     */
    private boolean canClick() {
        long time = System.currentTimeMillis();
        if (time - mLastClickTime < 1000) {
            return false;
        }
        mLastClickTime = time;
        return true;
    }

    /**
     * Callbacks from the player controls; each one turns a tap on the current video into a screen,
     * dialog or external app.
     */
    private VideoPlayWrap.ActionListener mActionListener = new VideoPlayWrap.ActionListener() {

        @Override
        public void onAddressNavigation(VideoPlayWrap videoPlayBtnWrap, final VideoBean.DataBean.ListBean listBean) {
            // The coordinates are kept in the static fields because the map launchers called from
            // the dialog read them from there.
            LAT_MAP = listBean.getLat();
            LONG_MAP = listBean.getLng();
            isGaode = isAvilible(VideoPlayActivity.this, "com.autonavi.minimap");
            isBaidu = isAvilible(VideoPlayActivity.this, "com.baidu.BaiduMap");
            isTencent = isAvilible(VideoPlayActivity.this, "com.tencent.map");
            // Non-short-circuit OR, so all three flags are always evaluated; isNone is true only
            // when every check is false.
            if (isGaode | isBaidu | isTencent) {
                isNone = false;
            } else {
                isNone = true;
            }
            DialogUitl.showChooseMap(VideoPlayActivity.this, isGaode, isBaidu, isTencent, isNone, new DialogUitl.mapDialogCallback() {
                @Override
                public void gaode() {
                    // Each map option uses the house name as the destination label and falls back
                    // to the position name when the house name is null.
                    if (listBean.getHouseName() == null) {
                        toHereByGaode(listBean.getPositionName());
                    } else {
                        toHereByGaode(listBean.getHouseName());
                    }
                }

                @Override
                public void baidu() {
                    if (listBean.getHouseName() == null) {
                        toHereByBaidu(listBean.getPositionName());
                    } else {
                        toHereByBaidu(listBean.getHouseName());
                    }
                }

                @Override
                public void tencent() {
                    if (listBean.getHouseName() == null) {
                        toHereByTengxun(listBean.getPositionName());
                    } else {
                        toHereByTengxun(listBean.getHouseName());
                    }
                }
            });
        }

        // Shows the share sheet for the tapped video, reusing the existing sheet only when it is
        // not already added; otherwise a fresh sheet is built.
        @Override
        public void onShareClick(VideoPlayWrap videoPlayBtnWrap, VideoBean.DataBean.ListBean listBean) {
            if (mShareFragment != null && !mShareFragment.isAdded()) {
                // 如果未被添加，设置它的底部显示
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoBean", listBean);
                mShareFragment.setArguments(bundle);
                mShareFragment.show(mFragmentManager, "VideoShareFragment");

            } else {
                // 为空或已添加时，新建后显示
                mShareFragment = new VideoShareFragment();
                // A newly created sheet gets an empty success listener; a reused sheet keeps
                // whatever listener it already had.
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoBean", listBean);
                mShareFragment.setArguments(bundle);
                mShareFragment.setActionListener(new VideoShareFragment.ActionListener() {
                    @Override
                    public void onShareSuccess() {

                    }
                });
                mShareFragment.show(mFragmentManager, "VideoShareFragment");
            }
        }

        // agentId comes from the last changeVideo call; before any call it is "", so the user page
        // opens.
        @Override
        public void onAvatarClick(String touid) {
            if (!agentId.equals("0")) {
                UserActivity.forwardUser(VideoPlayActivity.this, touid);
            }
        }

        @Override
        public void onAgentAvatarClick(String agentId) {

        }

        @Override
        public void onVideoHotEnd(VideoBean.DataBean.ListBean listBean, String visibleUrl) {

        }

        // Opens a one-to-one chat, with the logged-in user as sender and the stored WeChat number
        // attached.
        @Override
        public void onsendmsg(String touid, String chatName) {
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.setType(TIMConversationType.C2C);
            chatInfo.setToUserid(touid);
            chatInfo.setChatName(chatName);
            chatInfo.setSendId(SharedPreferencesUtil.getInstance().getUserid());
            chatInfo.setWxNum(SharedPreferencesUtil.getInstance().getWxNum());
            Intent intent = new Intent(VideoPlayActivity.this, ChatActivity.class);
            intent.putExtra("chatInfo", chatInfo);
            // NEW_TASK lets the chat screen start in its own task when the system needs one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Same reuse-or-create pattern as sharing, passing the video id and its list position to
        // the viewer dialog.
        @Override
        public void onVisivleNum(int position, String videoId) {
            if (visibleFragment != null && !visibleFragment.isAdded()) {
                // 如果未被添加，设置它的底部显示
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                bundle.putInt("videoPosition", position);
                visibleFragment.setArguments(bundle);
                visibleFragment.show(mFragmentManager, "VisibleFragment");

            } else {
                // 为空或已添加时，新建后显示
                visibleFragment = new VisibleFragment();
                Bundle bundle = new Bundle();
                bundle.putString("videoId", videoId);
                bundle.putInt("videoPosition", position);
                visibleFragment.setArguments(bundle);
                visibleFragment.show(mFragmentManager, "VisibleFragment");
            }
        }
    };

    /**
     * Back first returns from the profile page to the player; only on the player page does it
     * release the player view and leave.
     */
    @Override
    public void onBackPressed() {
        if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0, true);
            return;
        }
        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.backDestroyPlayView();
        }
        super.onBackPressed();
    }

    /**
     * Called by the player when the shown video changes; it updates the ids that the profile page
     * and avatar clicks use.
     */
    @Override
    public void changeVideo(VideoBean.DataBean.ListBean videoBean) {
        userId = String.valueOf(videoBean.getUserId());
        agentId = videoBean.getAgentId();
        // Swiping to the profile is blocked for agent id "0", agent videos, or a "noenter" launch;
        // any other video re-enables it.
        if (agentId.equals("0") || videoBean.getVideoType().equals("agentvideo") || type.equals("noenter")) {
            mViewPager.setCanScroll(false);
        } else {
            mViewPager.setCanScroll(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * in memory.
     */
    private static class MyHandle extends Handler {

        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns when the activity has already been collected, so late replies are dropped.
            VideoPlayActivity activity = (VideoPlayActivity) weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        VideoBean videoBean = (VideoBean) msg.obj;
                        // Only a code of "OK" counts as success; any other code shows the server
                        // message as an error toast.
                        if (videoBean.getCode().equals("OK")) {
                            // The buffer is cleared first, so the adapter receives just this page
                            // and never the pages before it.
                            activity.mInsertVideoList.clear();
                            for (int i = 0; i < videoBean.getData().getList().size(); i++) {
                                activity.mInsertVideoList.add(videoBean.getData().getList().get(i));
                            }
                            activity.mVideoPlayFragment.mAdapter.insertList(activity.mInsertVideoList);

                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, videoBean.getMesg());
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Created with this activity so replies to loadMore, sent with what = 1, arrive in
     * handleMessage above.
     */
    private MyHandle mHandle = new MyHandle(this);


    /**
     * Gets the list of every installed package and checks whether the given name is among them; a
     * null list counts as not installed.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    // 高德导航
    public void goToNaviActivity(String lat, String lon, String positionNmae) {
        // Builds the route URI from the coordinates and label as given, without encoding, and
        // sends it only to the Amap app because of setPackage.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //将功能Scheme以URI的方式传入data
        intent.setPackage("com.autonavi.minimap");
        intent.addCategory("android.intent.category.DEFAULT");

        // The route starts at the device's current location, labelled "我的位置", and the last three
        // parameters are fixed flags.
        StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=")
                .append(getString(R.string.app_name))
                .append("&sname=").append("我的位置")
                .append("&dlat=").append(lat)
                .append("&dlon=").append(lon)
                .append("&dname=").append(positionNmae)
                .append("&dev=").append("0")
                .append("&m=").append("0")
                .append("&t=").append("2");

        intent.setData(Uri.parse(stringBuffer.toString()));
        startActivity(intent);
    }

    // 百度导航
    public void goToBaiduActivity(String lat, String lon, String positionNmae) {
        // Baidu takes the destination as a name plus "lat,lng" pair; callers pass coordinates
        // already converted by gaoDeToBaidu.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:" + positionNmae + "|latlng:" +
                lat + "," +
                lon + "&mode=&sy=3&index=0&target=1"));
        startActivity(intent);
    }

    //腾讯导航
    public void gotoTengxun(String lat, String lon, String positionNmae) {
        // Tencent's route plan uses the shared latitude and longitude unchanged, with a
        // placeholder start coordinate of "0,0".
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("qqmap://map/routeplan?type=&" + "from=我的位置&fromcoord=0,0&to=" +
                positionNmae + "&tocoord=" +
                lat + "," +
                lon + "&policy=1&referer=myapp"));
        startActivity(intent);
    }

    // 高德导航代码调用
    public void toHereByGaode(String positionName) {
        // When the app is missing, a toast is shown and the store page for that package is opened
        // instead.
        if (isAvilible(this, "com.autonavi.minimap")) {
            goToNaviActivity(LAT_MAP, LONG_MAP, positionName);
        } else {
            Toast.makeText(this, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    // 百度导航代码调用
    public void toHereByBaidu(String positionName) {
        // LAT_MAP and LONG_MAP must be numeric strings here, because parseDouble throws on
        // anything else; the conversion runs twice, once for each array element.
        if (isAvilible(this, "com.baidu.BaiduMap")) {
            goToBaiduActivity(String.valueOf(gaoDeToBaidu(Double.parseDouble(LAT_MAP), Double.parseDouble(LONG_MAP))[0]), String.valueOf(gaoDeToBaidu(Double.parseDouble(LAT_MAP), Double.parseDouble(LONG_MAP))[1]), positionName);
        } else {
            Toast.makeText(this, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    // 腾讯导航代码调用
    public void toHereByTengxun(String positionName) {
        // Same fallback as the other map apps: toast, then the store page.
        if (isAvilible(this, "com.tencent.map")) {
            gotoTengxun(LAT_MAP, LONG_MAP, positionName);
        } else {
            Toast.makeText(this, "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.tencent.map");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    //高德经纬度转为百度经纬度
    private static double[] gaoDeToBaidu(double gg_lat, double gg_lon) {
        // Turns the point into a radius and angle, perturbs both by small sine and cosine terms,
        // then converts back and adds fixed offsets; index 0 holds latitude and index 1 longitude.
        double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double[] latlon = new double[2];
        latlon[0] = z * Math.sin(theta) + 0.006;
        latlon[1] = z * Math.cos(theta) + 0.0065;
        return latlon;
    }

    /**
     * Posts a request for one page of videos: the filter is sent as "distance" when no area is
     * selected (areaCurPositon == -1) and as "regionId" otherwise; the reply comes back through
     * mHandle with what = 1.
     */
    public void loadMore(int  page) {
        HashMap<String, String> map = new HashMap<>();
        if (MyApplication.areaCurPositon == -1) {
            map.put("distance", MyApplication.mRegionDistanceId);
        } else {
            map.put("regionId", MyApplication.mRegionDistanceId);
        }
        map.put("page", String.valueOf(page));
        map.put("type", type);
        OkHttpUtil.doPost(this, HttpUrls.HOUSE_VIDEO_PENDING.getUrl1(), map, VideoBean.class, mHandle, 1);
    }
}
