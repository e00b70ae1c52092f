/*
 * Home screen with two tabs, sale and lease, each backed by a child fragment, plus a location
 * picker and a sign-in button. initData fetches regions for a city, and the reply reaches a static
 * Handler as what 1. That handler fills the region and distance lists, stores city id and name on
 * MyApplication, sets the sign-in button state, and reloads both tabs from page 0. A choice made
 * in AreaListActivity comes back through onActivityResult, which reads the picked index from
 * MyApplication and reloads both tabs. The sign-in request replies as what 2 and shows a dialog,
 * whose buttons share the returned image through the WX API on a background thread.
 */
package com.welvaza.agent.main.index.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.index.activity.AreaListActivity;
import com.welvaza.agent.main.index.bean.AreaBean;
import com.welvaza.agent.main.index.bean.UserSignInBean;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.FastClick;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */

public class IndexFragment extends BaseFragment implements View.OnClickListener {
    private TabLayout tableLayout;
    private ViewPager viewPager;
    private SaleFragment saleFragment;
    private LeaseFragment leaseFragment;
    public TextView mArea;
    /**
     * Request code for the picker; onActivityResult matches on it.
     */
    private int REQUESTCODE = 0;
    /**
     * Receives both HTTP replies. It holds this fragment only weakly (see MyHandle).
     */
    private Handler mHandle = new MyHandle(this);
    private AreaBean areaBean;
    /**
     * Empty until the first what-1 reply. onActivityResult indexes straight into these lists with
     * the positions the picker stored.
     */
    private List<AreaBean.DataBean.RegionsBean> mAreaList = new ArrayList<>();
    private List<AreaBean.DataBean.DistancesBean> mDistanceList = new ArrayList<>();
    private Dialog mSignInDialog;
    /**
     * Set from a successful sign-in reply; share() downloads the image at this address.
     */
    private String shareImgUrl = "";
    private IWXAPI wxAPI;
    private TextView mSign;
    /**
     * Decides whether a sign-in reply also shows the score toast and grays the button. It is set
     * from the region reply and after the first successful sign-in.
     */
    private boolean isAlreadySign = false;
    /**
     * Experience value from the sign-in reply, shown in the score toast.
     */
    private String addFen = "";


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_index;
    }

    @Override
    protected void main() {

        // Both tab fragments are created here. The pager adapter returns these same instances,
        // which lets the handler and onActivityResult reload the pages actually on screen.
        saleFragment = new SaleFragment();
        leaseFragment = new LeaseFragment();
        mSign = mRootView.findViewById(R.id.tv_sign_in);
        tableLayout = mRootView.findViewById(R.id.tab_layout);
        viewPager = mRootView.findViewById(R.id.mViewPager);
        mArea = mRootView.findViewById(R.id.tv_area);
        viewPager.setAdapter(new TablayoutAdapters(getChildFragmentManager()));
        mRootView.findViewById(R.id.ll_address).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_sign_in).setOnClickListener(this);
        tableLayout.setupWithViewPager(viewPager);
        // The API object is created and registered once here, before any share can send a request
        // through it.
        wxAPI= WXAPIFactory.createWXAPI(getActivity(),"WX_APP_ID_PLACEHOLDER",true);
        wxAPI.registerApp("WX_APP_ID_PLACEHOLDER");
        viewPager.setCurrentItem(0);
        tableLayout.getTabAt(0).select();

        // The dialog is built once and reused. Its image and each show() come later, from a what-2
        // reply.
        mSignInDialog = DialogUitl.SignInDialog(getActivity());
        mSignInDialog.findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignInDialog.dismiss();
            }
        });
        // The pyq button shares to the timeline scene and the wx button shares to a chat session.
        mSignInDialog.findViewById(R.id.iv_pyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(true);
            }
        });
        mSignInDialog.findViewById(R.id.iv_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(false);
            }
        });
        tableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Visibility is set from the stored state id at creation; only "1" shows the button.
        isVisibleSign();
        // An empty stored city falls back to the label "上海". This only sets text and does not
        // fetch regions.
        if (SharedPreferencesUtil.getInstance().getCity().equals("")) {
            mArea.setText("上海");
        } else {
            mArea.setText(SharedPreferencesUtil.getInstance().getCity());
        }
    }

    /**
     * Appends the city id as the cityId query parameter. The reply is posted to mHandle as what 1.
     */
    public void initData(String data) {
        OkHttpUtil.doGet(getActivity(), HttpUrls.GET_REGIONS.getUrl1() + "?cityId=" + data, AreaBean.class, mHandle, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode, so returning from the picker always
        // resets both tabs to page 0 and reloads them.
        if (requestCode == REQUESTCODE) {
            if (saleFragment != null) {
                saleFragment.page = 0;
            }
            if (leaseFragment != null) {
                leaseFragment.page = 0;
            }
            // A city change clears the region/distance filter. Otherwise the stored picker indices
            // select either a distance or a region.
            if (MyApplication.isChooseCity) {
                mArea.setText(SharedPreferencesUtil.getInstance().getCity());
                MyApplication.mRegionDistanceId = "";
                saleFragment.initData();
                leaseFragment.initData();
            } else {
                // areaCurPositon -1 means a distance was picked. For example, distanceCurPositon 2
                // takes mDistanceList.get(2): its text becomes the label and its value becomes the
                // filter id.
                if (MyApplication.areaCurPositon == -1) {
                    mArea.setText(mDistanceList.get(MyApplication.distanceCurPositon).getText());
                    MyApplication.mRegionDistanceId = mDistanceList.get(MyApplication.distanceCurPositon).getValue() + "";
                    saleFragment.initData();
                    leaseFragment.initData();
                } else {
                    // A region was picked. Its name becomes the label and its region id, as a
                    // string, becomes the filter id on MyApplication before both tabs reload.
                    mArea.setText(mAreaList.get(MyApplication.areaCurPositon).getRegionName());
                    MyApplication.mRegionDistanceId = mAreaList.get(MyApplication.areaCurPositon).getRegionId() + "";
                    saleFragment.initData();
                    leaseFragment.initData();
                }

            }

        }


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_address:
                //跳转选择城市页面
                if (areaBean == null || areaBean.getData() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), AreaListActivity.class);
                Bundle bundle = new Bundle();
                // The whole AreaBean is put in a Bundle under "areabean", which is attached as the
                // extra "bundle".
                bundle.putSerializable("areabean", areaBean);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.tv_sign_in:
                if (!FastClick.isFastClick()) {
                    // Only users whose stored state id is "1" can send a sign-in; others get a
                    // warning toast.
                    if (SharedPreferencesUtil.getInstance().getStateId().equals("1")) {
                        initSignin();
                    } else {
                        ToastUtil.show(getActivity(), ToastUtil.WARDING_TOAST, "通过认证再试");
                    }
                }
                break;
        }
    }

    /**
     * Runs on a new thread because it opens a network stream. Any exception, such as a failed
     * download, is caught and printed, and then no request is sent.
     */
    public void share(boolean isCircle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(shareImgUrl);
                    Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                    WXImageObject wxImageObject = new WXImageObject(bmp);
                    WXMediaMessage wxMediaMessage = new WXMediaMessage();
                    wxMediaMessage.mediaObject = wxImageObject;


                    // The thumbnail is a 100x100 scaled copy. The source bitmap is recycled right
                    // after scaling, and the thumbnail is recycled inside bmpToByteArray once it
                    // is encoded.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                    bmp.recycle();
                    wxMediaMessage.thumbData = bmpToByteArray(thumbBmp, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // A time-based string identifies this send request.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = wxMediaMessage;
                    req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    wxAPI.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality of 100 has no effect. Recycling
     * happens only after compress, when the bytes are already in the stream. Closing a
     * ByteArrayOutputStream has no effect, so the catch is only there for the declared exception.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Dismisses the sign-in dialog so it is not left showing once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSignInDialog != null) {
            mSignInDialog.dismiss();
        }

    }

    /**
     * Static so that it holds no implicit reference to the fragment. The fragment is reached only
     * through a WeakReference, and a reply arriving after the fragment or its activity is gone is
     * dropped.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference = null;

        public MyHandle(Fragment fragment) {
            weakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IndexFragment fragment = (IndexFragment) weakReference.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            // The what codes match those given to OkHttpUtil.doGet: 1 for the region reply, 2 for
            // the sign-in reply.
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        AreaBean data = (AreaBean) msg.obj;
                        // Only the code "OK" is applied. Any other code shows mesg as an error
                        // toast and leaves the lists and filters unchanged.
                        if (data.getCode().equals("OK")) {
                            // The lists are refilled from this reply, the same areaBean the picker
                            // shows, so the picker's indices point into them.
                            fragment.mAreaList.clear();
                            fragment.mDistanceList.clear();
                            for (int i = 0; i < data.getData().getRegions().size(); i++) {
                                fragment.mAreaList.add(data.getData().getRegions().get(i));
                            }
                            for (int r = 0; r < data.getData().getDistances().size(); r++) {
                                fragment.mDistanceList.add(data.getData().getDistances().get(r));
                            }
                            fragment.areaBean = data;
                            // City id and name are stored on MyApplication, shared across the app.
                            MyApplication.cityId = data.getData().getCityId();
                            MyApplication.city = data.getData().getCityName();
                            // A signin value of "1" marks the user as already signed: gray
                            // background and the signed label. Any other value restores the active
                            // button.
                            if (data.getData().getSignin().equals("1")) {
                                fragment.isAlreadySign = true;
                                fragment.mSign.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.activity_examine_btn_gray));
                                fragment.mSign.setText("已签到");
                            } else {
                                fragment.isAlreadySign = false;
                                fragment.mSign.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.activity_examine_btn));
                                fragment.mSign.setText("签到");
                            }
                            // Both tabs load from page 0 only after the city and region data is
                            // in place.
                            fragment.saleFragment.page = 0;
                            fragment.leaseFragment.page = 0;
                            fragment.saleFragment.initData();
                            fragment.leaseFragment.initData();
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, data.getMesg());
                        }
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        UserSignInBean data = (UserSignInBean) msg.obj;
                        if (data.getCode().equals("OK")) {
                            // The image address is kept for share() and also shown in the dialog.
                            fragment.shareImgUrl = data.getData().getImageUrl();

                            ImgLoader.display(data.getData().getImageUrl(), fragment.mSignInDialog.findViewById(R.id.iv_sign_in));
                            fragment.addFen = data.getData().getExperience();
                            if (fragment.mSignInDialog != null) {
                                fragment.mSignInDialog.show();
                                // The toast and the button change happen only on the first
                                // successful sign-in. A repeat just shows the dialog again.
                                if (!fragment.isAlreadySign) {
                                    showToast(fragment.getContext(), "服务分+" + fragment.addFen);
                                    fragment.mSign.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.activity_examine_btn_gray));
                                    fragment.mSign.setText("已签到");
                                    fragment.isAlreadySign = true;
                                }
                            }
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, data.getMesg());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * GET with no parameters; the reply is posted to mHandle as what 2.
     */
    private void initSignin() {
        OkHttpUtil.doGet(getActivity(), HttpUrls.USER_IN.getUrl1(), UserSignInBean.class, mHandle, 2);
    }

    /**
     * Builds a toast from a custom layout and shows it for the long duration. Its top offset is
     * half the display height, so it appears near the middle of the screen.
     */
    public static void showToast(Context mContext, String text) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.sign_toast, null);
        TextView mAddFen = view.findViewById(R.id.tv_add_fen);
        mAddFen.setText(text);
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.TOP, 0, ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 2);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Exactly two pages. Index 0 returns saleFragment and index 1 returns leaseFragment, each
     * created only if its field is null. Any other index returns null.
     */
    class TablayoutAdapters extends FragmentPagerAdapter {


        public TablayoutAdapters(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    notifyDataSetChanged();
                    if (saleFragment == null) {

                        saleFragment = new SaleFragment();
                    }
                    return saleFragment;
                case 1:
                    notifyDataSetChanged();
                    if (leaseFragment == null) {
                        leaseFragment = new LeaseFragment();
                    }
                    return leaseFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles follow the same index order as getItem: 0 is sale, 1 is lease.
            String title = "";
            switch (position) {
                case 0:
                    title = "出售";
                    break;
                case 1:
                    title = "出租";
                    break;
            }
            return title;
        }
    }

    /**
     * Shows the sign-in button only for state id "1". Otherwise it hides it with GONE, so it takes
     * no layout space.
     */
    public void isVisibleSign() {
        if (SharedPreferencesUtil.getInstance().getStateId().equals("1")) {
            mSign.setVisibility(View.VISIBLE);
        } else {
            mSign.setVisibility(View.GONE);

        }
    }
}
