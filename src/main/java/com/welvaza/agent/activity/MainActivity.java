/*
 * Runs the app's main screen: four tab fragments sit in one container and are switched by showing
 * one and hiding the rest, while a floating button leads to video recording. main() sets
 * everything up in order: it adds the tabs, starts location, logs into IM, registers for unread
 * counts and EventBus events, and sends the config, account-status, contact and version requests.
 * Each request hands its reply to MyHandle under its own message code (1 to 4), and MyHandle acts
 * on the live activity. Account state, user id and city are read from and written to
 * SharedPreferencesUtil by the handler, the location callback and the click handlers, so the same
 * keys drive tab access, city switching and publishing. An update dialog can bind DownloadService,
 * whose progress callback fills the dialog's bar and unbinds when it ends.
 */
package com.welvaza.agent.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.utils.IMFunc;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.event.AgentAppoveSucessEvent;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.ActionsCollectionBean;
import com.welvaza.agent.bean.ChckAppStatusBean;
import com.welvaza.agent.bean.QueryContactBean;
import com.welvaza.agent.bean.VersionCodeBean;
import com.welvaza.agent.downloadapp.DownloadService;
import com.welvaza.agent.downloadapp.NumberProgressBar;
import com.welvaza.agent.downloadapp.VersionUpdate;
import com.welvaza.agent.downloadapp.VersionUpdateImpl;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.im.HMSAgent;
import com.welvaza.agent.im.handler.ConnectHandler;
import com.welvaza.agent.im.push.handler.GetTokenHandler;
import com.welvaza.agent.im.util.DemoLog;
import com.welvaza.agent.inter.AmapCallBack;
import com.welvaza.agent.main.contact.fragment.ContactFragment;
import com.welvaza.agent.main.index.fragment.IndexFragment;
import com.welvaza.agent.main.me.fragment.MeFragment;
import com.welvaza.agent.main.message.fragment.MessageNewFragment;
import com.welvaza.agent.main.record.activity.VideoRecordActivity;
import com.welvaza.agent.thirdpush.ThirdPushTokenMgr;
import com.welvaza.agent.utils.AmapLocationUtil;
import com.welvaza.agent.utils.BadgeUtils;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.FastClick;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ConversationManagerKit.MessageUnreadWatcher, VersionUpdateImpl {
    /**
     * Implements VersionUpdateImpl. It starts and binds DownloadService and passes the apk link as
     * the "download_url" extra. BIND_AUTO_CREATE creates the service if it is not running. The
     * boolean result is kept in isBindService so the progress listener in conn unbinds at most
     * once.
     */
    @Override
    public void bindService(String link) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("download_url",link);
        isBindService = bindService(intent,conn,BIND_AUTO_CREATE);
    }

    /**
     * Called by ConversationManagerKit, since main() registers this activity as an unread watcher.
     * Any positive count shows the red dot, plays the default notification sound and sets the
     * launcher badge to that count. Zero or a negative count hides the dot and clears the badge.
     * The sound plays on every call with a positive count, not only when the count rises.
     */
    @Override
    public void updateUnread(int count) {
        if (count>0){
            Log.e("LoginIm","收到通知");
            mMsgPoint.setVisibility(View.VISIBLE);
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone rt = RingtoneManager.getRingtone(this, notification);
            // null when the device has no playable notification sound
            if (rt != null) rt.play();
            BadgeUtils.setCount(count,this);
        }else {
            mMsgPoint.setVisibility(View.GONE);
            BadgeUtils.setCount(0,this);
        }

    }

    /**
     * 是否强制更新
     */
    private boolean isQiangZUpdate=false;
    /**
     * Found and set up with initDefault() at the end of main().
     */
    private ConversationLayout conversationLayout;
    private static final String TAG = "MainActivity";
    /**
     * Suffix of the per-user preferences file that holds pinned conversations; main() prefixes it
     * with the user id.
     */
    private static final String SP_NAME = "top_conversion_list";
    /**
     * Key under which the pinned ConversationInfo list is stored in mConversationPreferences.
     */
    private static final String TOP_LIST = "top_list";
//    置顶会话列表存储
    private SharedPreferences mConversationPreferences;
    /**
     * Replaced in main() by the stored list. Reply code 4 rebuilds it from the server's contact
     * ids and writes it back under TOP_LIST.
     */
    private LinkedList<ConversationInfo> mTopLinkedList = new LinkedList<>();
   /**
    * Receives every OkHttpUtil.doGet reply sent from this activity; the what value is the code
    * each request method passes.
    */
   private Handler mHandle=new MyHandle(this);
    /**
     * Static and holding only a weak reference, so a reply still queued after the activity is gone
     * does not keep it in memory; such messages are dropped.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because the only instance is built with this MainActivity in the
            // field initializer above.
            final MainActivity activity = (MainActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            // 1 is the version check, 2 is config, 3 is account status and 4 is contacts. A
            // message with a null obj is ignored in every case, and a reply whose code is not "OK"
            // shows its mesg text as an error toast.
            switch (msg.what) {
                //版本信息
                case 1: {
                    if (null != msg.obj) {
                        VersionCodeBean versionCodeBean = (VersionCodeBean) msg.obj;
                        if (versionCodeBean.getCode().equals("OK")) {
                            if (null == activity) return;
                            if (null==activity.getApplicationContext())return;
                                // The versions are compared part by part as numbers (removeTrim
                                // strips other punctuation from each part, a missing part counts
                                // as 0), so "2.0.0" is newer than "1.10.0"; the dialog shows only
                                // when the server's version is newer than the local versionName.
                                String[] newParts = versionCodeBean.getData().getNewVersion().split("\\."), localParts = getLocalVersion(activity).split("\\.");
                                // Example: server "1.2" against local "1.10" compares 1 with 1,
                                // then 2 with 10, so order is -1 and no dialog shows. If a part
                                // still holds letters or '-' after removeTrim, or is empty,
                                // Integer.parseInt throws NumberFormatException, which nothing in
                                // this handler catches.
                                int order = 0;
                                for (int i = 0; order == 0 && i < Math.max(newParts.length, localParts.length); i++) {
                                    order = Integer.compare(i < newParts.length ? Integer.parseInt(activity.removeTrim(newParts[i])) : 0, i < localParts.length ? Integer.parseInt(activity.removeTrim(localParts[i])) : 0);
                                }
                                if (order > 0) {
                                    // The flag is stored on the activity and handed to showDialog,
                                    // which hides the close button when it is true.
                                    if (versionCodeBean.getData().isConstraint()){
                                        activity.isQiangZUpdate=true;
                                    }else {
                                        activity.isQiangZUpdate=false;
                                    }
                                    activity.showDialog(versionCodeBean,activity.isQiangZUpdate, versionCodeBean.getData().getApkFileUrl(), versionCodeBean.getData().getUpdateLog(), activity);
                                }
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, versionCodeBean.getMesg());
                        }

                    }
                    break;

                }
                //配置信息
                case 2: {
                    if (null != msg.obj) {
                        ActionsCollectionBean actionsCollectionBean = (ActionsCollectionBean) msg.obj;
                        if (actionsCollectionBean.getCode().equals("OK")) {
                            // saveLocalId is called once per id, in list order, always under the
                            // same "praiseId" key; an empty list saves nothing.
                            for (int i = 0; i < actionsCollectionBean.getData().getUserLikesIds().size(); i++) {
                                SharedPreferencesUtil.getInstance().saveLocalId("praiseId", actionsCollectionBean.getData().getUserLikesIds().get(i));

                            }

                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, actionsCollectionBean.getMesg());
                        }

                    }

                }
                break;
                //账号状态
                case 3: {
                    if (null != msg.obj) {
                        ChckAppStatusBean chckAppStatusBean = (ChckAppStatusBean) msg.obj;
                        if (chckAppStatusBean.getCode().equals("OK")) {
                            // The status is saved before it is checked, so the click handlers and
                            // the location callback see the new value even when it is not "1".
                            SharedPreferencesUtil.getInstance().saveStateId(chckAppStatusBean.getData().getStatus());
                            if (chckAppStatusBean.getData().getStatus().equals("1")) {
                                // Only an approved account ("1") refreshes the Me tab, updates the
                                // home sign view and loads contacts. Other statuses just save and
                                // log.
                                activity.meFragment.initData();
                                activity.indexFrament.isVisibleSign();
                                activity.queryConnectId();
                                // MyApplication.cityId comes from elsewhere in the app. The user
                                // is asked to switch only when it is non-empty and differs from
                                // the saved city id.
                                if (!"".equals(MyApplication.cityId)&&!MyApplication.cityId.equals(SharedPreferencesUtil.getInstance().getCityId())){
                                    DialogUitl.showCancelConfirm(activity, "是否切换到认证城市" + MyApplication.city, new DialogUitl.chooseModify() {
                                        @Override
                                        public void confirm() {
                                            // Reloads home data for the new city before saving it.
                                            // The area label is updated only if the home
                                            // fragment's view has already created mArea.
                                            activity.indexFrament.initData(MyApplication.cityId);
                                            SharedPreferencesUtil.getInstance().saveCityId(MyApplication.cityId);
                                            SharedPreferencesUtil.getInstance().saveCity(MyApplication.city);
                                            if (activity.indexFrament.mArea!=null){
                                                activity.indexFrament.mArea.setText(MyApplication.city);
                                            }


                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                                }


                            }else if (chckAppStatusBean.getData().getStatus().equals("-1")){

                            }else if (chckAppStatusBean.getData().getStatus().equals("0")){

                            }
                            Log.e("Status", "status---" + chckAppStatusBean.getData().getStatus());

                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, chckAppStatusBean.getMesg());
                        }
                    }
                }
                break;
                //联系人
                case 4:
                    if (null != msg.obj) {
                        QueryContactBean queryContactBean = (QueryContactBean) msg.obj;
                        if (queryContactBean.getCode().equals("OK")) {
                            // The old pinned list and stored contact ids are cleared first, so the
                            // result holds exactly the ids in this reply. An empty reply leaves
                            // both empty.
                            activity.mTopLinkedList.clear();
                            SharedPreferenceUtils.getInstance().getContactId().clear();
                            for (int i = 0; i < queryContactBean.getData().size(); i++) {
                                // Each entry carries only its id; no other ConversationInfo field
                                // is filled.
                                ConversationInfo conversationInfo=new ConversationInfo();
                                conversationInfo.setId(queryContactBean.getData().get(i));
                                activity.mTopLinkedList.add(conversationInfo);
                                SharedPreferenceUtils.getInstance().saveContactList(queryContactBean.getData().get(i));
                            }
                            // Relies on mConversationPreferences, which main() assigns after
                            // sending this request.
                            SharedPreferenceUtils.putListData(activity.mConversationPreferences,TOP_LIST,activity.mTopLinkedList);
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, queryContactBean.getMesg());
                        }
                    }
                    break;
            }
        }
    }

    //记录图片、视频录制类型
    private static String RECORD_HOUSE="recordhouse";
    /**
     * This value and RECORD_HOUSE are the two values sent as the "type" extra to
     * VideoRecordActivity.
     */
    private static String RECORD_LEFE="recordlife";
    /**
     * Set by the camera choice before the permission check. It stays set across the permission
     * request, so onRequestPermissionsResult starts recording with the type the user chose.
     */
    private String type="";
    /**
     * 底部按钮
     */
    private List<TextView> mButtonList;
 /**
  * The last update dialog built by showDialog. The download progress listener dismisses it when it
  * unbinds.
  */
 private Dialog mShowUpdate;
    /**
     * 监听双击退出
     */
    static long time=0;

    /**
     * 底部4个tab
     */
    private TextView mBtnIndex,mBtnContact,mBtnMe,mBtnMsg;
    /**
     * The publish button; onClick sends it through login and account-state checks before the
     * camera choice.
     */
    private ImageView mBtnfb;
    /**
     * Red unread dot, shown and hidden only by updateUnread.
     */
    private TextView mMsgPoint;
    private FragmentManager mFragmentManager;
    /**
     * Created in main() and used by the reply handler and the location callbacks to load home data
     * for a city.
     */
    private IndexFragment indexFrament;
    private ContactFragment contactFragment;
    private MessageNewFragment messageFragment;
    private MeFragment meFragment;
    private Dialog mLoading;
    /**
     * Keys 0 to 3 are appended in ascending order, so position i also has key i. toggle() relies
     * on this when it pairs mButtonList.get(i) with valueAt(i).
     */
    private SparseArray<Fragment> mSparseArray;

    /**
     * These keys are also the values accepted by the "page" intent extra.
     */
    private static final int INDEX = 0; //首页
    private static final int CONTACT = 1; //联系人
    private static final int MSG = 2; //消息
    private static final int ME = 3; //我
    /**
     * Key of the tab now shown. Starts from the "page" extra, otherwise INDEX, and is updated only
     * by toggle().
     */
    private  int mCurKey;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    //判断是否成功初始化聊天
    private boolean isInitMessageSuccess=false;
    /**
     * Order matters here: fragments are attached before any city data is loaded, the location
     * callback is set before a fix can arrive, and network requests go out before the preferences
     * file for pinned conversations is opened.
     */
    @Override
    protected void main() {
        super.main();
        // Shown further down only when no city has been saved yet; a location fix or a location
        // error dismisses it.
        mLoading=DialogUitl.loadingDialog(mContext,"加载中");
        mBtnIndex = findViewById(R.id.btn_index);
        mBtnContact = findViewById(R.id.btn_contact);
        mBtnMsg = findViewById(R.id.btn_msg);
        mBtnMe = findViewById(R.id.btn_me);
        mBtnfb = findViewById(R.id.btn_fb) ;
        mRlEmpty=findViewById(R.id.empty_layout_id);
        mMsgPoint = findViewById(R.id.tv_point);
        mMsgPoint.setVisibility(View.GONE);
        mBtnIndex.setOnClickListener(this);
        mBtnContact.setOnClickListener(this);
        mBtnMsg.setOnClickListener(this);
        mBtnMe.setOnClickListener(this);
        mBtnfb.setOnClickListener(this);
        mSparseArray = new SparseArray<>();
        mButtonList = new ArrayList<>();

        indexFrament = new IndexFragment();
        contactFragment = new ContactFragment();
        messageFragment = new MessageNewFragment();
        meFragment = new MeFragment();
        //因为有些fragment初始化代价大，因此缓存在mSparseArray中
        if(getIntent().getStringExtra("page")!=null){
            // A non-numeric extra throws NumberFormatException. A number outside 0 to 3 matches no
            // key, so the loop below hides every tab.
            mCurKey=Integer.parseInt(getIntent().getStringExtra("page"));
        }else {
            mCurKey=INDEX;
        }

        mSparseArray.append(INDEX, indexFrament);
        mSparseArray.append(CONTACT, contactFragment);
        mSparseArray.append(MSG, messageFragment);
        mSparseArray.append(ME, meFragment);
        mButtonList.add(mBtnIndex);
        mButtonList.add(mBtnContact);
        mButtonList.add(mBtnMsg);
        mButtonList.add(mBtnMe);
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Each fragment is added to R.id.replaced once and kept for the activity's life; later tab
        // switches only show and hide. This loop does not style the bottom buttons, which only
        // toggle() does.
        for (int i = 0, len = mSparseArray.size(); i < len; i++) {
            Fragment tabFragment = mSparseArray.valueAt(i);
            fragmentTransaction.add(R.id.replaced, tabFragment);
            if (mSparseArray.keyAt(i) == mCurKey) {
                fragmentTransaction.show(tabFragment);
            } else {
                fragmentTransaction.hide(tabFragment);
            }
        }
        // Committed now, so the fragments are attached before indexFrament.initData() below.
        fragmentTransaction.commitNow();
        // Asks once per main() call whenever notifications are off; confirming opens the matching
        // settings screen through gotoSet().
        if (!isNotificationEnabled(this)){
            DialogUitl.showCancelConfirm(this, "为确保不错过重要信息,是否去开启通知", new DialogUitl.chooseModify() {
                @Override
                public void confirm() {
                    gotoSet();
                }

                @Override
                public void cancel() {

                }
            });
        }
        //高德定位（根据城市切换数据）
        AmapLocationUtil.getInstance().startLocationAmap();
        // With no saved city the home tab waits for the location callback behind the loading
        // dialog. Otherwise it loads the saved city right away, and a later fix may ask to switch.
        if (SharedPreferencesUtil.getInstance().getCityId().equals("")){
            mLoading.show();
        }else   if (indexFrament!=null)indexFrament.initData(SharedPreferencesUtil.getInstance().getCityId());


        // Every fix stores latitude and longitude. An approved account ("1") always takes the
        // located city without asking. Otherwise a saved city that differs from the fix leads to a
        // prompt, a saved city that matches changes nothing, and no saved city means the fix is
        // taken silently.
        AmapLocationUtil.getInstance().setAmapCallBack(new AmapCallBack() {
            @Override
            public void ampCallBack(AMapLocation aMapLocation) {
                MyApplication.lat=aMapLocation.getLatitude();
                MyApplication.lng=aMapLocation.getLongitude();
                if (SharedPreferencesUtil.getInstance().getStateId().equals("1")){

                    if (mLoading.isShowing()&& mLoading!=null)mLoading.dismiss();
                    SharedPreferencesUtil.getInstance().saveCityId(aMapLocation.getCityCode());
                    SharedPreferencesUtil.getInstance().saveCity(aMapLocation.getCity());
                    //加载首页数据
                    if (indexFrament!=null)indexFrament.initData(SharedPreferencesUtil.getInstance().getCityId());
                    if (indexFrament!=null&&indexFrament.mArea!=null)indexFrament.mArea.setText(aMapLocation.getCity());
                }else {
                        if (!SharedPreferencesUtil.getInstance().getCityId().equals("")){
                            // City codes are compared, not city names.
                            if (!aMapLocation.getCityCode().equals(SharedPreferencesUtil.getInstance().getCityId())){
                                DialogUitl.showCancelConfirm(MainActivity.this, "是否切换到当前城市" + aMapLocation.getCity(), new DialogUitl.chooseModify() {
                                    @Override
                                    public void confirm() {
                                        if (indexFrament!=null){
                                            indexFrament.initData(aMapLocation.getCityCode());
                                            if (indexFrament.mArea!=null){
                                                indexFrament.mArea.setText(aMapLocation.getCity());
                                            }
                                        }
                                        SharedPreferencesUtil.getInstance().saveCityId(aMapLocation.getCityCode());
                                        SharedPreferencesUtil.getInstance().saveCity(aMapLocation.getCity());
                                        indexFrament.initData(aMapLocation.getCityCode());
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }

                        }else {
                            if (mLoading.isShowing() && mLoading!=null)mLoading.dismiss();
                            SharedPreferencesUtil.getInstance().saveCityId(aMapLocation.getCityCode());
                            SharedPreferencesUtil.getInstance().saveCity(aMapLocation.getCity());
                            //加载首页数据
                            if (indexFrament!=null)indexFrament.initData(SharedPreferencesUtil.getInstance().getCityId());
                            if (indexFrament!=null&&indexFrament.mArea!=null)indexFrament.mArea.setText(aMapLocation.getCity());
                        }

                }

            }

            @Override
            public void ampError() {
                // Loads home data with an empty city id, then saves a fixed fallback city code and
                // name, so the next main() takes the saved-city path.
                if (mLoading.isShowing() && mLoading!=null)mLoading.dismiss();
                indexFrament.initData("");
                SharedPreferencesUtil.getInstance().saveCityId("021");
                SharedPreferencesUtil.getInstance().saveCity("上海");
            }
        });
        // IM login and the config request happen only when both a user signature and a user id are
        // saved.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getUsersin())&&!SharedPreferencesUtil.getInstance().getUserid().equals("")){
            loginIm(String.valueOf(SharedPreferencesUtil.getInstance().getUserid()), SharedPreferencesUtil.getInstance().getUsersin());
            getConfig();
        }
        ConversationManagerKit.getInstance().addUnreadWatcher(this);
        // Either way an approved account ends up querying contacts: directly here, or through
        // reply code 3 once the status comes back as "1".
        if (!SharedPreferencesUtil.getInstance().getStateId().equals("1")){
            checkAppStatus();
        }else {
            queryConnectId();
        }
        // Runs on every main(). Reply code 1 shows the update dialog only when the server version
        // is newer.
        getVersionCode();
        //审核成功Eventbus
        EventBus.getDefault().register(this);
        //华为离线推送
        if (IMFunc.isBrandHuawei()){
            // Only on Huawei devices; the connect result and the token result are logged and
            // nothing else.
            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    DemoLog.i(TAG, "huawei push HMS connect end:" + rst);
                }
            });
            getHuaWeiPushToken();
        }
        // The file name is prefixed with the user id (the IM login user once the login above
        // completes), so each user keeps a separate pinned-conversation list.
        mConversationPreferences = TUIKit.getAppContext().getSharedPreferences(SharedPreferencesUtil.getInstance().getUserid()+SP_NAME,Context.MODE_PRIVATE);
        // Replaces the empty initial list with the stored pinned list for this user.
        mTopLinkedList =SharedPreferenceUtils.getListData(mConversationPreferences,TOP_LIST,ConversationInfo.class);
        conversationLayout =findViewById(R.id.conversation_layout);
        conversationLayout.initDefault();
        //开启定位
        startLocation();
    }

    /**
     * Every tab except home is debounced by FastClick and sends users with no saved id to login.
     * Every tab also re-checks the account status when it is not "1". Home is neither debounced
     * nor login-gated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_index:
                if (!SharedPreferencesUtil.getInstance().getStateId().equals("1")){
                    checkAppStatus();
                }
                toggleHome();

                break;
            case R.id.btn_contact:
                if (!SharedPreferencesUtil.getInstance().getStateId().equals("1")){
                    checkAppStatus();
                }
                if (FastClick.isFastClick())return;
                if (SharedPreferencesUtil.getInstance().getUserid().equals("")){
                    LoginActivity.forwardLogin(MainActivity.this);
                    return;
                }
                toggleContact();
                break;
            case R.id.btn_msg:
                if (!SharedPreferencesUtil.getInstance().getStateId().equals("1")){
                    checkAppStatus();
                }
                if (FastClick.isFastClick())return;

                if (SharedPreferencesUtil.getInstance().getUserid().equals("")){
                    LoginActivity.forwardLogin(MainActivity.this);
                    return;
                }
                // This only warns: the message tab still opens while IM login has not succeeded.
                if (!isInitMessageSuccess){
                    ToastUtil.show(MainActivity.this, ToastUtil.NORMAL_TOAST_WITHOUTICON, "消息初始化中,请稍后查看");
                }
                toggleMsg();
                break;
            case R.id.btn_me:
                if (!SharedPreferencesUtil.getInstance().getStateId().equals("1")){
                    checkAppStatus();
                }
                if (FastClick.isFastClick())return;
                if (SharedPreferencesUtil.getInstance().getUserid().equals("")){
                    LoginActivity.forwardLogin(MainActivity.this);
                    return;
                }
                toggleMe();
                break;
            case R.id.btn_fb:{
                if (SharedPreferencesUtil.getInstance().getUserid().equals("")){
                    LoginActivity.forwardLogin(MainActivity.this);
                    return;
                }
                // The saved account state decides the flow. "-2" offers the authentication screen,
                // "0" only shows a pending toast, and "-1" offers the failure screen. Any other
                // value, including "1", reaches the camera choice.
                if (SharedPreferencesUtil.getInstance().getStateId().equals("-2")){
                    DialogUitl.authenticationDialog(MainActivity.this, "您的公司信息未完善", new DialogUitl.chooseModify() {
                        @Override
                        public void confirm() {
                            startActivity(new Intent(MainActivity.this, AgentAuthenticationActivity.class));

                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    return;
                }
                if (SharedPreferencesUtil.getInstance().getStateId().equals("0")){
                    ToastUtil.show(MainActivity.this, ToastUtil.WARDING_TOAST, "您的公司信息正在认证中");
                    return;
                }
                if (SharedPreferencesUtil.getInstance().getStateId().equals("-1")){
                    DialogUitl.authenticationDialog(MainActivity.this, "您的公司信息未完善", new DialogUitl.chooseModify() {
                        @Override
                        public void confirm() {
                            startActivity(new Intent(MainActivity.this, AgentExamineFailtureActivity.class));

                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    return;
                }
                // Each choice sets type first, because checkVideoPermission may start recording at
                // once or only after the permission result.
                DialogUitl.camearSelect(MainActivity.this, new DialogUitl.CameraSelect() {
                    @Override
                    public void lifeSelct() {
                        type=RECORD_LEFE;
                        checkVideoPermission();
                    }

                    @Override
                    public void houseSelct() {
                        type=RECORD_HOUSE;
                        checkVideoPermission();

                    }
                });

            }
            break;
        }
    }
    /**
     * 开启定位
     */
    public void startLocation() {
        // Before Android 6 location starts without a runtime check. A request under code 103
        // reaches onRequestPermissionsResult, which only acts on 101, so that result leads at most
        // to the denial tip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
            } else {
                AmapLocationUtil.getInstance().startLocationAmap();
            }
        } else {
            AmapLocationUtil.getInstance().startLocationAmap();
        }
    }
    private void toggleHome() {
        toggle(INDEX);
    }

    private void toggleContact() {
        toggle(CONTACT);
    }

    private void toggleMsg() {
        toggle(MSG);
    }

    private void toggleMe() {
        toggle(ME);
    }
    /**
     * Does nothing when the tab is already shown. Otherwise the selected button turns white at
     * 20sp, the others use the bottom text colour at 18sp, and only the selected fragment is
     * shown. commitAllowingStateLoss lets a switch run even after the activity's state is saved,
     * though that switch is then not kept in the saved state.
     */
    private void toggle(int curKey) {
        if (curKey == mCurKey) return;
        mCurKey = curKey;
        int len = mSparseArray.size();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < len; i++) {
            Fragment tabFragment = mSparseArray.valueAt(i);
            if (mSparseArray.keyAt(i) == mCurKey) {
                mButtonList.get(i).setTextColor(getResources().getColor(R.color.white));
                mButtonList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                fragmentTransaction.show(tabFragment);
            } else {
                mButtonList.get(i).setTextColor(getResources().getColor(R.color.main_bottom_textcolor));
                mButtonList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                fragmentTransaction.hide(tabFragment);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }
    //判断是否有进入录制视频页面的权限
    public void checkVideoPermission() {
        // All four permissions are requested together under code 101 if any one is missing.
        // Recording then starts from onRequestPermissionsResult only if every result is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                startVideoRecord();
            }
        } else {
            startVideoRecord();
        }
    }
    /**
     * Passes the type chosen in the camera dialog; it is an empty string if none was chosen.
     */
    private void startVideoRecord() {
        Intent intent = new Intent(mContext, VideoRecordActivity.class);
        intent.putExtra("type",type);
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // isAllGranted runs for every request code, so a denial of any request, location included,
        // shows its tip; only code 101 goes on to start recording.
        if (isAllGranted(permissions, grantResults)) {
            if (requestCode == 101) {
                startVideoRecord();
            }
        }
    }
    /**
     * Called on the main thread by EventBus after approval. It re-queries the status so reply code
     * 3 saves "1" and loads approved data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void agentAppoveSuccess(AgentAppoveSucessEvent AppoveSucessEvent) {
        checkAppStatus();

    }
    //判断权限是否全部审核通过
    private boolean isAllGranted(String[] permissions, int[] grantRes) {
        for (int i = 0; i < grantRes.length; i++) {
            if (grantRes[i] != PackageManager.PERMISSION_GRANTED) {
                showTip(permissions[i]);
                return false;
            }
        }
        return true;
    }

    /**
     * Permissions not listed here show no tip.
     */
    private void showTip(String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                ToastUtil.show(MainActivity.this,ToastUtil.WARDING_TOAST,getString(R.string.storage_permission_refused));
                break;
            case Manifest.permission.CAMERA:
                ToastUtil.show(MainActivity.this,ToastUtil.WARDING_TOAST,getString(R.string.camera_permission_refused));
                break;
            case Manifest.permission.RECORD_AUDIO:
                ToastUtil.show(MainActivity.this,ToastUtil.WARDING_TOAST,getString(R.string.record_audio_permission_refused));
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                ToastUtil.show(MainActivity.this,ToastUtil.WARDING_TOAST,getString(R.string.location_permission_refused));
                break;
        }
    }
    @Override
    public void onBackPressed() {

            // time is static, so it is shared by every instance. Example: a press at 5000 ms shows
            // the toast and stores 5000; a press at 5800 ms is 800 ms later, so the activity
            // closes. A press at 6200 ms instead would be 1200 ms later, showing the toast again
            // and storing 6200.
            long thisTime=System.currentTimeMillis();
            if (thisTime-time>1000){
                time=thisTime;
                ToastUtil.show(MainActivity.this,ToastUtil.NORMAL_TOAST_WITHOUTICON,getString(R.string.press_again));
            }else {
                super.onBackPressed();
            }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventBus registration in main().
        EventBus.getDefault().unregister(this);
        // Pairs with the addUnreadWatcher() call in main(), so the kit does not keep this activity.
        ConversationManagerKit.getInstance().removeUnreadWatcher(this);
    }

    /**
     * 获取gps是否打开
     * @return
     */
    private boolean checkGpsIsOpen() {
        // Reports only the GPS provider, so network-based location being on does not count.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
       return  lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    /**
     * 打开系统设置
     */
    private void openGPSSEtting() {
        // With GPS on it restarts location right away. Otherwise confirming opens the system
        // location settings under GPS_REQUEST_CODE. onActivityResult only passes the result to
        // super, so coming back from settings does not start location by itself.
        if (checkGpsIsOpen()) {
            startLocation();
        }else {
            DialogUitl.showCancelConfirm(this, "请先打开GPS", new DialogUitl.chooseModify() {
                @Override
                public void confirm() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, GPS_REQUEST_CODE);
                }

                @Override
                public void cancel() {

                }
            });

        }

    }

    /**
     * Request code for the location settings screen opened by openGPSSEtting.
     */
    private int GPS_REQUEST_CODE=1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /*腾讯登录*/
    private int times=0;
    /**
     * times counts failed logins over the activity's life and is never reset. Retries happen while
     * it is below this cap, so after repeated failures there are five retries, six attempts in
     * all.
     */
    private static int MAXLOGINIMTIEMES=5;
    /**
     * Runs TUIKit.login asynchronously. A failure clears isInitMessageSuccess on the UI thread and
     * retries at once with the saved id and signature, not the arguments. Success sets the flag,
     * stores the blacklist, syncs friends into the local database and sends the third-party push
     * token to IM.
     */
    public void loginIm(String userId,String userSign){
        TUIKit.login(userId, userSign, new IUIKitCallBack() {
            @Override
            public void onError(String module, final int errCode, String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isInitMessageSuccess=false;
                        Log.e("LoginIm","失败");
                    }
                });
                if (times<MAXLOGINIMTIEMES){
                    if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getUsersin())&&!SharedPreferencesUtil.getInstance().getUserid().equals("")){
                        loginIm(SharedPreferencesUtil.getInstance().getUserid(), SharedPreferencesUtil.getInstance().getUsersin());
                    }
                    times++;
                }

            }

            @Override
            public void onSuccess(Object data) {
                isInitMessageSuccess=true;
                //登录成功加载黑名单列表
                loadBlackListData();
                //同步所有好友
                friendShip();
                //上报第三方推送token
                ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                Log.e("LoginIm","成功");
                Log.e("userId","userId"+SharedPreferencesUtil.getInstance().getUserid());
            }
        });
    }
    public void getConfig() {
        // The reply arrives in MyHandle as code 2.
        OkHttpUtil.doGet(this, HttpUrls.GET_CONFIG.getUrl(), ActionsCollectionBean.class, mHandle, 2);

    }

    /**
     * 查询账号状态
     */
    private void checkAppStatus() {
        // The reply arrives in MyHandle as code 3, which saves the status and acts on it.
        OkHttpUtil.doGet(this, HttpUrls.EXAMINE_STATUS.getUrl1(), ChckAppStatusBean.class, mHandle, 3);
    }
    /**
     * 查询联系人
     */
    private void queryConnectId() {
        // The reply arrives in MyHandle as code 4, which rebuilds the pinned list.
        OkHttpUtil.doGet(this, HttpUrls.QUERY_CONENCT_USERID.getUrl1(), QueryContactBean.class, mHandle, 4);

    }
    /**
     * Used by the version comparison on each dot-separated part. It deletes the listed ASCII and
     * full-width punctuation, dot included, then trims the ends; letters, digits, '-' and '_' are
     * kept. Example: " 10)" becomes "10", while "0-beta" stays "0-beta".
     */
    public String removeTrim(String str) {
        // 定义要过滤的符号（正则表达式）
        String stringFilter = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        //完成过滤：
        Pattern pattern = Pattern.compile(stringFilter);
        Matcher matcher = pattern.matcher(str);
        //将所有满足正则删除
        str = matcher.replaceAll("");
        // 去除匹配到的字符后利用  trim() 方法去除首尾空格
        str = str.trim();
        return str;
    }

    /**
     * 获取版本更新信息
     */
    private void getVersionCode() {
        Map<String, String> map = new HashMap<String, String>();
        // The reply arrives in MyHandle as code 1.
        OkHttpUtil.doGet(this, HttpUrls.VERSION_CODE.getUrl1(), VersionCodeBean.class, mHandle, 1);

    }
    /**
     * 获取应用当前版本号
     *
     * @param context
     * @return
     */
    public static String getLocalVersion(Context context) {
        // Returns versionName, or an empty string if the package lookup fails. A null versionName
        // becomes the text "null" through String.valueOf.
        String localVersion = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = String.valueOf(packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
    private void getHuaWeiPushToken() {
        // The result code is only logged.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                DemoLog.i(TAG, "huawei push get token: end" + rtnCode);
            }
        });
    }

    /**
     * 下载进度条
     */
    NumberProgressBar downloadProgressBar;
    /**
     * Connected after bindService. It takes the service from its binder and reports progress as
     * fraction times 100, so 0.37 shows as 37. A fraction of exactly 2, while still bound,
     * dismisses the dialog, sets the bar to 100 and unbinds once.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
            DownloadService downloadService = binder.getService();
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgress(float fraction) {
                       downloadProgressBar.setProgress((int)(fraction*100));
                    // isBindService keeps a second callback at 2 from calling unbindService again.
                    if (fraction == 2 && isBindService) {
                       if (mShowUpdate!=null) mShowUpdate.dismiss();
                        downloadProgressBar.setProgress(100);
                        unbindService(conn);
                        isBindService=false;
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Set from the bindService result and cleared after the unbind in the progress listener.
     */
    private boolean isBindService;
    /**
     * 更新对话框
     *
     * @param versionBean VersionCodeBean接口
     * @param isForced   是否强制更新
     * @param DownLinked apk地址，缺省点击按钮无反应
     * @param updateInfo 更新信息
     * @param context    当前上下文
     */
    private void showDialog(final VersionCodeBean versionBean, boolean isForced, final String DownLinked, String updateInfo, final Context context) {
        // A new dialog is built on every call and stored in mShowUpdate. downloadProgressBar is
        // taken from this layout, so progress always goes to the newest dialog. A forced update
        // hides the close button, and the dialog ignores touches outside it.
        mShowUpdate = new Dialog(context, R.style.MyDialog);

        final View root = LayoutInflater.from(context).inflate(R.layout.service_result, null, false);
        LinearLayout ll_close = root.findViewById(R.id.ll_close);
        if (isForced) {
            ll_close.setVisibility(View.GONE);
        } else {
            ll_close.setVisibility(View.VISIBLE);
        }
        downloadProgressBar = root.findViewById(R.id.number_bar);
        TextView tv_title = root.findViewById(R.id.tv_title);
        TextView tv_update_info = root.findViewById(R.id.tv_update_info);
        tv_title.setText("是否升级到"+versionBean.getData().getNewVersion()+"版本?");
        tv_update_info.setText(updateInfo);

        //关闭对话框
        root.findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowUpdate.dismiss();
            }
        });

        root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no apk link the button does nothing; otherwise it shows the bar, hides
                // itself and hands the link to VersionUpdate.
                if (null == DownLinked) return;
                downloadProgressBar.setVisibility(View.VISIBLE);
                root.findViewById(R.id.btn_ok).setVisibility(View.INVISIBLE);
                VersionUpdate.checkVersion(MainActivity.this,DownLinked);
            }
        });

        mShowUpdate.setContentView(root);
        final Window dialogWindow = mShowUpdate.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        mShowUpdate.setCanceledOnTouchOutside(false);
        // Full screen width and content height, centred.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        mShowUpdate.show();
    }
    /**
     * Saves the identifier of each blacklisted user; errors are ignored and an empty list saves
     * nothing.
     */
    private void loadBlackListData() {
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<TIMFriend> timFriends) {
                TUIKitLog.i("WeChat", "getFriendGroups success");
                if (timFriends.size() == 0) {
                    TUIKitLog.i("WeChat", "getFriendGroups success but no data");
                }
                for (TIMFriend timFriend : timFriends) {
                    SharedPreferenceUtils.getInstance().saveBlackList(timFriend.getIdentifier());
                }
            }
        });
    }

    /**
     * 同步所有好友，存入数据库
     */
    private void friendShip() {
        // Inserts only friends whose identifier is not yet in the local database, so stored rows
        // are never updated here. The stored name is the remark when it is not empty, otherwise
        // the profile nickname.
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int code, String desc) {
                QLog.e(TAG, "getFriendList err code = " + code);
            }

            @Override
            public void onSuccess(List<TIMFriend> friends) {
                for (TIMFriend item : friends) {
                    if (DBUtils.getInstance().selectisData(item.getIdentifier())==null){
                        String name;
                        if(item.getRemark().equals("")) {
                            name = item.getTimUserProfile().getNickName();
                        }else {
                            name = item.getRemark();
                        }
                        Log.e("friend",item.getIdentifier());
                        DBUtils.getInstance().insertData(item.getIdentifier(),name,item.getTimUserProfile().getFaceUrl());
                    }

                }
            }
        });
    }
    /**
     * 推送通知
     * @param context
     * @return
     */

    private boolean isNotificationEnabled(Context context) {
        // Any exception while checking counts as disabled, so main() still offers to open the
        // settings.
        boolean isOpened =false;
          try {
              isOpened= NotificationManagerCompat.from(context).areNotificationsEnabled();
          } catch (Exception e) {
              e.printStackTrace();
          }
          return isOpened;
    }

    /**
     *  转到设置的页面
     */
    private void gotoSet() {
        // Picks the notification settings screen by SDK level. From 26 the package goes in the
        // android.provider.extra.APP_PACKAGE extra; from 21 to 25 it goes in "app_package" with
        // "app_uid". Older versions open the app details page. FLAG_ACTIVITY_NEW_TASK starts it as
        // a new task.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            // android 5.0-7.0
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            // 其他
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
