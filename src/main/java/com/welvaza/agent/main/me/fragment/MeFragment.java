/*
 * Shows the agent's own profile screen as a two-row list: a profile header, then a pager with two
 * tabbed child fragments. On start it reads the stored review status and picks a request. Status
 * "1" posts the agent-detail request; any other status posts the plainer user-info request.
 * Replies come back through a weakly held handler under message codes 1, 2 and 6 and are pushed
 * into the adapter, which rebinds the header. Binding also fills fragment fields (address,
 * coordinates, head image url, member flag) that later taps on the member badge and the address
 * row read. A payment-success event, or any activity result carrying data, reloads the profile.
 */
package com.welvaza.agent.main.me.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.AgentAuthenticationActivity;
import com.welvaza.agent.activity.AgentExamineFailtureActivity;
import com.welvaza.agent.activity.WebViewActivity;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.bean.ChckAppStatusBean;
import com.welvaza.agent.event.PaySuccessEvent;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.activity.SettingActivity;
import com.welvaza.agent.main.me.activity.UserAgentEditActivity;
import com.welvaza.agent.main.me.bean.MeBean;
import com.welvaza.agent.main.me.bean.OtherBean;
import com.welvaza.agent.utils.ContentViewPager;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;
import com.welvaza.agent.utils.ViewPagerIndicator;
import com.wj.base.intent.PhotoPreviewIntent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Desc 我的
 */


public class MeFragment extends BaseFragment  implements View.OnClickListener {
    /**
     * View type constants; getItemViewType returns the position itself, so these values must match
     * the row positions 0 and 1.
     */
    public static final int MEFRAGMENT_TITLE = 0;
    public static final int MEFRAGMENT_VIEWPAPER = 1;
    private RecyclerView mRlMe;
    private RecyclerViewAdapters adapter;
    private MeBean meBean = new MeBean();
    private List<BaseFragment> mFragmentList;
    private MeShopFragment meShopFragment;
    private MeWorkFragment meWorkFragment;
    /**
     * Read once when the fragment is constructed and sent as both "agentId" and "userId" in the
     * two profile requests.
     */
    private String agentId = SharedPreferencesUtil.getInstance().getUserid();
    private TextView mNickName;
    /**
     * Written by setClassData from the bound data and read by the status-check reply to choose the
     * web page title; stays "0" until a reply with a non-null vip is bound.
     */
    private String isVip = "0";//是否为会员
    private RoundedImageView mRIHead;
    private String headurl = "";
    /**
     * Coordinates kept as strings from the last bound data and handed unchanged to the map
     * intents; they stay empty until a reply carries them.
     */
    private String LAT_MAP = "";
    private String LONG_MAP = "";
    /**
     * Last non-null address that was bound, used as the destination name in every map route.
     */
    private String houserName = "";
    /**
     * Results of the latest install check, rewritten on each tap of the address row and passed to
     * the map chooser dialog.
     */
    private boolean isGaode;
    private boolean isBaidu;
    private boolean isTencent;
    private boolean isNone ;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    /**
     * Builds the list and the two pager fragments before any request is sent, so a reply always
     * finds the adapter in place.
     */
    @Override
    protected void main() {
        mRlMe = mRootView.findViewById(R.id.rl_me);
        mRlMe.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // If the initial data is null, setClassData returns early and the header keeps its layout
        // defaults until a reply arrives.
        adapter = new RecyclerViewAdapters(getActivity(), meBean.getData());
        mRlMe.setAdapter(adapter);
        meShopFragment = new MeShopFragment();
        meWorkFragment = new MeWorkFragment();
        mFragmentList = new ArrayList<>();
        mFragmentList.add(meShopFragment);
        mFragmentList.add(meWorkFragment);

        mNickName = mRootView.findViewById(R.id.tv_name);

        mRootView.findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        // The stored status chooses between the detail request (reply code 1) and the user-info
        // request (reply code 2); both replies go to the same adapter.
        if(SharedPreferencesUtil.getInstance().getStateId().equals("1")){
            initData();
        }else{
            initDataNoAuthentication();
        }

        // Registered here and unregistered in onDestroy; onPaySuccess runs on the main thread.
        EventBus.getDefault().register(this);

    }

    /**
     * Posts the agent detail request; the MeBean reply arrives at the handler as message 1.
     */
    public void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("agentId", agentId);
        OkHttpUtil.doPost(getActivity(), HttpUrls.AGENT_DETAIL.getUrl(), map, MeBean.class, mHandle, 1);

    }

    /**
     * Dispatches the network replies by message code: 1 is the agent detail, 2 the user info and 6
     * the review status check; any other code is ignored.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference = null;

        public MyHandle(Fragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler holds the fragment only weakly. A reply that arrives after the fragment
            // was collected or detached is dropped instead of keeping it alive.
            final MeFragment fragment = (MeFragment) weakReference.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1://我的详情
                    if (msg.obj != null) {
                        MeBean bean = (MeBean) msg.obj;
                        if (bean.getCode().equals("OK")) {
                            // A reply whose code is not "OK" only shows its message; the header
                            // keeps whatever it showed before.
                            fragment.adapter.notifity(bean.getData());
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        OtherBean otherBean = (OtherBean) msg.obj;
                        if (otherBean.getCode().equals("OK")) {
                            //绑定数据
                            MeBean.DataBean dataBean = new MeBean.DataBean();
                            dataBean.setName(otherBean.getData().getNickname());
                            dataBean.setGender(otherBean.getData().getGender());
                            dataBean.setAge(otherBean.getData().getAge());
                            dataBean.setHeaderImg(otherBean.getData().getHeaderImg());
                            dataBean.setMotto(otherBean.getData().getMotto());
                            fragment.adapter.notifity(dataBean);

                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, otherBean.getMesg());
                        }
                    }
                    break;
                case 6:
                    if (msg.obj != null) {
                        ChckAppStatusBean appStatusBean = (ChckAppStatusBean) msg.obj;
                        if(appStatusBean.getCode().equals("OK")){
                            // The status is saved before it is read back, so it also changes which
                            // request main and onActivityResult send later and whether the address
                            // row responds.
                            SharedPreferencesUtil.getInstance().saveStateId(appStatusBean.getData().getStatus());
// 0认证中  1认证通过  -1 认证不通过 -2代填写
                            if(SharedPreferencesUtil.getInstance().getStateId().equals("-2")){
                                DialogUitl.authenticationDialog(fragment.getActivity(), "您的公司信息未完善", new DialogUitl.chooseModify() {
                                    @Override
                                    public void confirm() {
                                        fragment.getActivity().startActivity(new Intent(fragment.getActivity(),AgentAuthenticationActivity.class));
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                                // Each return skips the log line below; only status "1" and
                                // statuses not listed here reach it.
                                return;
                            }else if(SharedPreferencesUtil.getInstance().getStateId().equals("-1")){
                                DialogUitl.authenticationDialog(fragment.getActivity(), "您的公司信息未完善", new DialogUitl.chooseModify() {
                                    @Override
                                    public void confirm() {
                                        fragment.getActivity().startActivity(new Intent(fragment.getActivity(),AgentExamineFailtureActivity.class));
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                                return;
                            }else if(SharedPreferencesUtil.getInstance().getStateId().equals("0")){
                                ToastUtil.show(fragment.getActivity(), ToastUtil.NORMAL_TOAST_WITHOUTICON, "您的公司信息正在认证中");
                                return;
                            }else if(SharedPreferencesUtil.getInstance().getStateId().equals("1")){
                                // Both branches open the same page; only the title differs. isVip
                                // "1" gives "续费会员", and any other value, including the default
                                // "0", gives "开通会员".
                                if(fragment.isVip.equals("0")) {
                                    WebViewActivity.launch(fragment.getActivity(), "开通会员", HttpUrls.HOST1 + "/vippayh5/detail");
                                }else{
                                    WebViewActivity.launch(fragment.getActivity(), "续费会员", HttpUrls.HOST1 + "/vippayh5/detail");
                                }
                            }
                            Log.e("Status","status---"+appStatusBean.getData().getStatus());
                        }else{
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST,appStatusBean.getMesg() );
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Created in a field initializer, so it exists before main sends the first request that names
     * it.
     */
    private Handler mHandle = new MyHandle(this);

    @Override
    public void onClick(View view) {

    }

    /**
     * A successful payment always reloads with the agent-detail request, whatever the stored
     * status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any returning activity that sets a result intent
        // triggers a reload, with the request chosen by the stored status as in main.
        if(data!=null){
            if(SharedPreferencesUtil.getInstance().getStateId().equals("1")){
                initData();
            }else{
                initDataNoAuthentication();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the second row: a two-tab indicator bound to a pager. Everything is set up in the
     * constructor, and the adapter never rebinds this row.
     */
    class MeFragmentViewPaperViewHolder extends RecyclerView.ViewHolder {


        private ViewPagerIndicator mIndicator;
        private ContentViewPager viewPager;

        public MeFragmentViewPaperViewHolder(Context context, View itemview) {
            super(itemview);
            viewPager = itemview.findViewById(R.id.mViewPager);

            mIndicator = itemview.findViewById(R.id.tab_layout);

            // Shows both tabs at once; the title order must match the order of mFragmentList, shop
            // first and works second.
            mIndicator.setVisibleChildCount(2);
            mIndicator.setTitles(new String[]{"我的店铺", "我的作品"});

            // Uses the child fragment manager, so the pager's fragments live inside this fragment,
            // and it serves the two fragments built in main by index.
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return mFragmentList.get(position);
                }

                @Override
                public int getCount() {
                    return mFragmentList.size();
                }
            });

            // Linked after the pager has its adapter, so the indicator can read the page count.
            mIndicator.setViewPager(viewPager);
        }
    }

    /**
     * Holds the profile header. The constructor wires the click handlers, and setClassData fills
     * the views and the fragment fields that those handlers read later.
     */
    class MeFragmentTitleViewHolder extends RecyclerView.ViewHolder {


        private ImageView mIvDiamond;
        private TextView mExpercise;
        private TextView mZanNum;
        private TextView mMotto;
        private TextView mLsmd;
        private TextView mMddz;
        private TextView mEdit;
        private ImageView mIvHyState;
        private ImageView mIvSex;
        private TextView mVipTime;
        private ImageView mIvAddressLogo;
        private TextView mAgentVip;

        public MeFragmentTitleViewHolder(Context context, View itemview) {
            super(itemview);
            // Assigned to the fragment field rather than a holder field, because the head click
            // handler reads it through the fragment.
            mRIHead = itemview.findViewById(R.id.rv_head);
            mIvDiamond = itemview.findViewById(R.id.iv_diamond);
            mIvSex = itemview.findViewById(R.id.iv_sex);
            mExpercise = itemview.findViewById(R.id.tv_expercice);
            mZanNum = itemview.findViewById(R.id.tv_zan_num);
            mMotto = itemview.findViewById(R.id.tv_gxqm);
            mLsmd = itemview.findViewById(R.id.tv_lsmd);
            mMddz = itemview.findViewById(R.id.tv_address);
            mEdit = itemview.findViewById(R.id.tv_edit);
            mIvHyState = itemview.findViewById(R.id.tv_kthy);
            mVipTime = itemview.findViewById(R.id.tv_vip_time);
            mIvAddressLogo = itemview.findViewById(R.id.iv_addres);
            mAgentVip = itemview.findViewById(R.id.tv_agent_vip);

            //个人主页
            mEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the edit screen with request code 0; its result comes back to
                    // onActivityResult.
                    startActivityForResult(new Intent(getActivity(), UserAgentEditActivity.class), 0);
                }
            });
            itemview.findViewById(R.id.tv_kthy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only sends the status request; what happens next is decided in the handler's
                    // case 6.
                    checkAppStatus();

                }
            });
            mRIHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the preview only after a non-empty head image url has been bound.
                    if(headurl != null && !headurl.equals("")){
                        ViewPicture(headurl);
                    }

                }
            });



            // The stored status is read at tap time, so a status check that saves "1" enables this
            // row on the next tap.
            itemview.findViewById(R.id.rl_mddz).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //未认证隐藏选择地图功能
                    if (!SharedPreferencesUtil.getInstance().getStateId().equals("1")) {
                        return;
                    }
                    isGaode = isAvilible(getActivity(), "com.autonavi.minimap");
                    isBaidu = isAvilible(getActivity(), "com.baidu.BaiduMap");
                    isTencent = isAvilible(getActivity(), "com.tencent.map");
                    // Non-short-circuit OR; isNone is true only when none of the three packages is
                    // installed.
                    if (isGaode | isBaidu | isTencent) {
                        isNone = false;
                    } else {
                        isNone = true;
                    }
                    DialogUitl.showChooseMap(getActivity(), isGaode, isBaidu, isTencent, isNone, new DialogUitl.mapDialogCallback() {
                        @Override
                        public void gaode() {
                            toHereByGaode(houserName);
                        }

                        @Override
                        public void baidu() {
                            toHereByBaidu(houserName);
                        }

                        @Override
                        public void tencent() {
                            toHereByTengxun(houserName);
                        }


                    });
                }
            });
        }


        /**
         * Binds one data object to the header and records the address, coordinates, head url and
         * vip flag in fragment fields for later taps.
         */
        private void setClassData(final MeBean.DataBean dataBean) {
            if (dataBean == null) {
                return;
            }
            // With a null address the row shows "未填写" and the badge "未认证"; the vip branch below
            // keeps that badge text when vip is also null.
            if(dataBean.getAddress()!=null){
                houserName = dataBean.getAddress();
                mIvAddressLogo.setVisibility(View.VISIBLE);
                mMddz.setText(dataBean.getAddress());
            }else{
                mIvAddressLogo.setVisibility(View.GONE);
                mMddz.setText("未填写");
                mAgentVip.setText("未认证");
            }
            // Null coordinates leave the previous values in place, so an older reply's coordinates
            // can remain.
            if(dataBean.getLat()!=null){
                LAT_MAP = dataBean.getLat();
            }
            if(dataBean.getLng()!=null){
                LONG_MAP = dataBean.getLng();
            }
            //加载头像
            headurl = (dataBean.getHeaderImg());
            ImgLoader.display(headurl, mRIHead);
            //加载名称
            mNickName.setText(dataBean.getName());
            // Both an empty and a null motto show the placeholder text.
            if(!"".equals(dataBean.getMotto())&&dataBean.getMotto()!=null) {
                mMotto.setText(dataBean.getMotto());
            }else{
                mMotto.setText("还未编辑个人简介");
            }
            // Only "male" gets the male icon; any other gender value gets the female icon.
            if (dataBean.getGender().equals("male")) {
                mIvSex.setBackground(getActivity().getResources().getDrawable(R.mipmap.sex_man));
            } else {
                mIvSex.setBackground(getActivity().getResources().getDrawable(R.mipmap.sex_woman));
            }
            //判断用户是否为vip
            if (dataBean.getVip() != null) {
                // Only "1" counts as a member and shows the expiry date; any other non-null value
                // gets the non-member icons.
                if (dataBean.getVip().equals("1")) {
                    mIvDiamond.setBackground(getActivity().getResources().getDrawable(R.mipmap.diamond_yellow));
                    mIvHyState.setBackground(getActivity().getResources().getDrawable(R.mipmap.hyxf));
                    mVipTime.setText("到期日: " + dataBean.getExpireTime());
                    mAgentVip.setText("认证会员经纪人");
                } else {
                    mIvDiamond.setBackground(getActivity().getResources().getDrawable(R.mipmap.diamond_gray));
                    mIvHyState.setBackground(getActivity().getResources().getDrawable(R.mipmap.kthy));
                    mAgentVip.setText("认证经纪人");
                }
                isVip = dataBean.getVip();
            } else {
                // A null vip is treated like a non-member.
                mIvDiamond.setBackground(getActivity().getResources().getDrawable(R.mipmap.diamond_gray));
                mIvHyState.setBackground(getActivity().getResources().getDrawable(R.mipmap.kthy));
                // Without a store address the agent is not authenticated: "未认证" stays.
                if (dataBean.getAddress() != null) mAgentVip.setText("认证经纪人");
            }
            //加载经验值
            if (dataBean.getExperience() != null) {
                // A null experience shows "0"; the like count below gets the same fallback.
                mExpercise.setText(dataBean.getExperience());
            } else {
                mExpercise.setText("0");
            }
            //获赞数量
            if (dataBean.getAcceptableVideos() != null) {
                mZanNum.setText(String.valueOf(dataBean.getAcceptableVideos()));
            } else {
                mZanNum.setText("0");
            }
        }
    }

    /**
     * Serves exactly two rows, with the position used as the view type: row 0 is the header and
     * row 1 is the pager.
     */
    class RecyclerViewAdapters extends RecyclerView.Adapter {

        private Context context;
        private MeBean.DataBean dataBean;

        /**
         * Replaces the bound data and redraws both rows; only the header actually rebinds it.
         */
        public void notifity(MeBean.DataBean dataBean) {
            this.dataBean = dataBean;
            notifyDataSetChanged();
        }

        public RecyclerViewAdapters(Context context, MeBean.DataBean dataBean) {
            this.context = context;
            this.dataBean = dataBean;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case MEFRAGMENT_VIEWPAPER:
                    return new MeFragmentViewPaperViewHolder(context, LayoutInflater.from(context).inflate(R.layout.me_fragment_viewpaper, parent, false));

                case MEFRAGMENT_TITLE:
                    return new MeFragmentTitleViewHolder(context, LayoutInflater.from(context).inflate(R.layout.me_fragment_title, parent, false));
            }
            // Reached only for a view type other than the two constants, which getItemViewType
            // never returns while the count is 2.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The pager row needs no binding, since its content is fixed in its constructor.
            if (holder instanceof MeFragmentTitleViewHolder) {
                ((MeFragmentTitleViewHolder) holder).setClassData(dataBean);
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * query image file
     * @param paths
     */
    private void ViewPicture(String paths){
        PhotoPreviewIntent intent = new PhotoPreviewIntent(getActivity());
        intent.setPhotoPath(paths);
        startActivity(intent);
    }

    /**
     * Lists every installed package with no extra flags and checks for an exact name match. A null
     * or empty list gives false.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存放获取的包名
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);// 判断包名列表是否有目的包名
    }

    /**
     * Sets the target package, so only that app receives the route intent. The destination is the
     * given coordinates and name, and the start is labelled "我的位置".
     */
    public void goToNaviActivity(String lat, String lon, String dname) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.autonavi.minimap");

        intent.addCategory(Intent.CATEGORY_DEFAULT);
//开发者申请的key   sourceApplicaton参数
        Uri uri = Uri.parse("androidamap://route?sourceApplication=" + getString(R.string.app_name) + "&sname=我的位置&dlat=" + lat
                + "&dlon=" + lon + "&dname=" + dname + "&dev=0&m=0&t=2");
        intent.setData(uri);
        startActivity(intent);

    }

    /**
     * No target package is set; the intent relies on an app that handles the baidumap scheme.
     */
    public void goToBaiduActivity(String lat, String lon, String dname) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:" + dname + "|latlng:" + lat + "," + lon
                + "&mode=&sy=3&index=0&target=1");
        intent.setData(uri);
        startActivity(intent);

    }

    /**
     * GET request whose reply arrives as message 6.
     */
    private void checkAppStatus(){
        OkHttpUtil.doGet(getActivity(),HttpUrls.EXAMINE_STATUS.getUrl1(),ChckAppStatusBean.class,mHandle,6);
    }

    /**
     * The route URI passes the given latitude and longitude as the target coordinate.
     */
    public void gotoTengxun(String lat, String lon, String dname) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("qqmap://map/routeplan?type=&from=我的位置&fromcoord=0,0&to=" + dname + "&tocoord=" + lat
                + "," + lon + "&policy=1&referer=myapp");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Uses the stored coordinates as they are; if the app is missing, a toast is shown and its
     * store page is opened instead.
     */
    public void toHereByGaode(String houseEstateName) {

        if (isAvilible(getActivity(), "com.autonavi.minimap")) {
            goToNaviActivity(LAT_MAP, LONG_MAP, houseEstateName);
        } else {
            Toast.makeText(getActivity(), "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }

    }

    public void toHereByBaidu(String houseEstateName) {

        if (isAvilible(getActivity(), "com.baidu.BaiduMap")) {
            // Parses the stored strings and converts the Gaode point into the Baidu one, taking
            // element 0 as latitude and element 1 as longitude.
            goToBaiduActivity(String.valueOf(gaoDeToBaidu(Double.parseDouble(LAT_MAP), Double.parseDouble(LONG_MAP))[0]),
                    String.valueOf(gaoDeToBaidu(Double.parseDouble(LAT_MAP), Double.parseDouble(LONG_MAP))[1]), houseEstateName);
        } else {
            Toast.makeText(getActivity(), "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }

    }

    public void toHereByTengxun(String houseEstateName) {
        // Same pattern as the other two: launch the route when installed, otherwise show a toast
        // and open the store page.
        if (isAvilible(getActivity(), "com.tencent.map")) {
            gotoTengxun(LAT_MAP, LONG_MAP, houseEstateName);
        } else {
            Toast.makeText(getActivity(), "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.tencent.map");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        }

    }
//未认证数据
    private void initDataNoAuthentication() {
        // Posts the user-info request used when the agent is not authenticated; the OtherBean
        // reply arrives as message 2.
        HashMap<String, String> map =new HashMap<>();
        map.put("userId",agentId );
        OkHttpUtil.doPost(getActivity(), HttpUrls.MY_MESSAGE.getUrl(), map, OtherBean.class, mHandle, 2);

    }

    /**
     * Converts a Gaode coordinate into the one the Baidu map is given. The point is turned into
     * polar form with the longitude as x and the latitude as y, the radius and angle get small sine
     * and cosine nudges, and the fixed offsets 0.006 (latitude) and 0.0065 (longitude) are then
     * added. Element 0 is the latitude and element 1 the longitude.
     */
    private static double[] gaoDeToBaidu(double gd_lat, double gd_lon) {
        double[] bd_lat_lon = new double[2];
        // Pi times 3000/180, about 52.36; it scales the arguments of the sine and cosine nudges.
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double x = gd_lon, y = gd_lat;
        // The nudges are tiny. Ignoring them, latitude 30 and longitude 120 come out at about
        // 30.006 and 120.0065.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * PI);
        bd_lat_lon[0] = z * Math.sin(theta) + 0.006;
        bd_lat_lon[1] = z * Math.cos(theta) + 0.0065;
        return bd_lat_lon;

    }

}
