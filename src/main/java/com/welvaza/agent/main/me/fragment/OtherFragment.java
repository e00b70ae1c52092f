/*
 * Shows a user's profile as a two-row list: a header row with name, motto, gender, avatar, follow
 * counts and likes, and below it a tabbed pager holding the user's listings and collection
 * fragments. loadVideo picks the user and posts a profile request; MyHandle passes the reply to
 * the adapter, and binding the header row then fills the header through setValue. The view holders
 * write the header widgets and mIndicator into this fragment's fields when they are created, so
 * setValue and updata rely on those rows already existing. Comparing userId with the logged-in id
 * chooses between own-profile labels with an edit button and visitor labels without one.
 */
package com.welvaza.agent.main.me.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.activity.EditActivity;
import com.welvaza.agent.main.me.bean.OtherBean;
import com.welvaza.agent.main.me.bean.PraiseBean;
import com.welvaza.agent.utils.ContentViewPager;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;
import com.welvaza.agent.utils.ViewPagerIndicator;
import com.wj.base.intent.PhotoPreviewIntent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Row view types. getItemViewType returns the position, so row 0 is the header and row 1 is
     * the pager.
     */
    public static final int MEFRAGMENT_TITLE=0;
    public static final int MEFRAGMENT_VIEWPAPER=1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other;
    }

    private RecyclerView mRlUser;
    private List<BaseFragment> mFragmentList;
    private ViewPagerIndicator mIndicator;

    private TextView mAttionNum;
    private TextView mFans;
    private TextView mMotto;
    private TextView mName;
    private TextView mAttention;
    private TextView mAttioned;
    private TextView mEdit;
    private ImageView mIvSex;
    private RoundedImageView mRIHead;
    private LinearLayout mLlPraise;
    private TextView mPraiseNum;
    /**
     * True when the shown user's id is among the ids saved locally under praiseId. It is set by
     * setValue, updata and the like and unlike replies.
     */
    private boolean isPraise;
    /**
     * The like count last shown. The like replies step it by one so the label can change without
     * reloading the profile.
     */
    private int likes;
    /**
     * Avatar address from the last profile reply. The avatar click previews it, so it is null
     * until a reply has been bound.
     */
    private String headurl;

    /**
     * Starts as the logged-in user's id, which keeps own-profile mode until loadVideo sets another
     * id.
     */
    private String userId=SharedPreferencesUtil.getInstance().getUserid();

    /**
     * Only gives the adapter its starting data. setClassData skips binding while that data is
     * null, so the header stays blank until the first reply.
     */
    private OtherBean otherBean=new OtherBean();
    private OtherReLeaseFragment otherReLeaseFragment;
    private OtherCollectionFragment otherCollectionFragment;
    private RecyclerViewAdapters adapter;
    /**
     * Receives the network replies: 0x01 for the profile, 0x02 for a like and 0x03 for an unlike.
     */
    private Handler mHandle=new MyHandle(this);
    /**
     * Switches the screen to another user: it reloads the profile and tells both child lists to
     * load that user's videos. The child fragments are created in main(), so this must only be
     * called after main() has run.
     */
    public void loadVideo(String userId){
        this.userId=userId;
        initData();
        otherCollectionFragment.loadVideo(userId);
        otherReLeaseFragment.loadVideo(userId);
    }
    @Override
    protected void main() {
        // The name label is in the fragment's own layout, not in the header row, so it exists as
        // soon as main() runs.
        mName = mRootView.findViewById(R.id.tv_title);
        mFragmentList=new ArrayList<>();
         otherReLeaseFragment=new OtherReLeaseFragment();
         otherCollectionFragment=new OtherCollectionFragment();
        // The add order sets the tabs: page 0 is the listings and page 1 is the collection,
        // matching the indicator titles.
        mFragmentList.add(otherReLeaseFragment);
        mFragmentList.add(otherCollectionFragment);
        mRlUser = mRootView.findViewById(R.id.rl_me);
        // A single column, so the header row and the pager row stack vertically.
        mRlUser.setLayoutManager(new GridLayoutManager(getActivity(),1));
        adapter = new RecyclerViewAdapters(getActivity(), otherBean.getData());
        mRlUser.setAdapter(adapter);
        mRootView.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Posts the current userId to the profile endpoint. MyHandle gets the reply as what 0x01.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        OkHttpUtil.doPost(getActivity(), HttpUrls.MY_MESSAGE.getUrl(), map, OtherBean.class, mHandle, 0x01);
    }
    /**
     * Fills the header from one profile record. It is reached from binding the header row, so the
     * header widgets have already been assigned by then.
     */
    private void setValue(OtherBean.DataBean bean) {
        this.headurl=bean.getHeaderImg();
        // When a record for this user id is stored locally, its name replaces the server nickname.
        if (DBUtils.getInstance().selectisData(bean.getUserId()) != null) {
            mName.setText(DBUtils.getInstance().selectisData(bean.getUserId()).getName());
        } else {
            mName.setText(bean.getNickname());
        }

        // A null or empty motto shows a fixed placeholder text instead.
        if (bean.getMotto() == null || bean.getMotto().equals("")) {
            mMotto.setText("还未编辑个性签名哦");
        } else {
            mMotto.setText(bean.getMotto());
        }

        // Only the exact value "male" gets the male icon; any other gender gets the female icon.
        if (bean.getGender().equals("male")) {
            mIvSex.setBackground(getActivity().getResources().getDrawable(R.mipmap.sex_man));
        } else {
            mIvSex.setBackground(getActivity().getResources().getDrawable(R.mipmap.sex_woman));
        }
        ImgLoader.display(bean.getHeaderImg(),mRIHead);
        mAttionNum.setText(bean.getAttentions());
        mFans.setText(bean.getFans());
        mPraiseNum.setText(String.valueOf(bean.getLikes()));
        likes = bean.getLikes();
        // Visitor mode applies when the shown id differs from the logged-in id. Otherwise the
        // own-profile labels and the edit button are shown.
        if(!userId.equals(SharedPreferencesUtil.getInstance().getUserid())){
            updata();
        }else {
            mAttention.setText("我关注的");
            mAttioned.setText("关注我的");
            mEdit.setVisibility(View.VISIBLE);
        }
        // The like state comes from the locally saved ids. For example, if the saved praiseId ids
        // include this userId, isPraise becomes true.
        if (SharedPreferencesUtil.getInstance().getLocalId("praiseId").contains(userId)) {
            isPraise = true;
        } else {
            isPraise = false;
        }
    }
    /**
     * Also renames the pager tabs once the pager row's view holder has set mIndicator; a pager row
     * created after this takes the same titles itself.
     */
    private void updata() {
        if (SharedPreferencesUtil.getInstance().getLocalId("praiseId").contains(userId)) {
            isPraise = true;
        } else {
            isPraise = false;
        }
        mAttention.setText("TA关注的");
        mAttioned.setText("关注TA的");
        if (mIndicator != null) {
        mIndicator.setTitleText(0,"TA的房源");
        mIndicator.setTitleText(1,"TA的收藏");
        }
        mEdit.setVisibility(View.GONE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Request code 0 matches the edit screen started from the header row. The profile is
            // reloaded when data is non-null and the result is RESULT_OK (back) or 1 (saved avatar).
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK || resultCode == 1) {
                    initData();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    /**
     * Likes the shown user. The reply arrives as what 0x02.
     */
    private void praise() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        OkHttpUtil.doPost(getActivity(), HttpUrls.MOMENTS_LIKEUSER.getUrl(), map, PraiseBean.class, mHandle, 0x02);
    }
    /**
     * Removes the like from the shown user. The reply arrives as what 0x03.
     */
    private void cancelPraise() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        OkHttpUtil.doPost(getActivity(), HttpUrls.MOMENTS_DELIKEUSER.getUrl(), map, PraiseBean.class, mHandle, 0x03);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Opens a full-screen preview of one image path.
     */
    private void ViewPicture(String path){
        PhotoPreviewIntent intent=new PhotoPreviewIntent(getActivity());
        intent.setPhotoPath(path);
        startActivity(intent);
    }
    /**
     * Holds the fragment through a weak reference, so a reply that arrives after the fragment has
     * been collected is dropped instead of touching it.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference = null;

        public MyHandle(Fragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OtherFragment fragment = (OtherFragment) weakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0x01:
                    // A null obj gets no toast and changes nothing.
                    if (msg.obj != null) {
                        OtherBean bean = (OtherBean) msg.obj;
                        if (bean.getCode().equals("OK")) {
                            // Rebinding the rows makes the header holder call setValue with the
                            // new record.
                            fragment.adapter.notifity(bean.getData());
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
                case 0x02:
                    if (msg.obj != null) {
                        PraiseBean bean = (PraiseBean) msg.obj;
                        if (bean.getCode().equals("OK")) {
                            // On success the id is saved, so later setValue calls see the user as
                            // liked. The count also rises by one without a reload, for example
                            // from 5 to 6.
                            SharedPreferencesUtil.getInstance().saveLocalId("praiseId", fragment.userId);
                            fragment.mPraiseNum.setText(String.valueOf(fragment.likes + 1));
                            fragment.likes = fragment.likes + 1;
                            fragment.isPraise = true;
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
                case 0x03:
                    if (msg.obj != null) {
                        PraiseBean bean = (PraiseBean) msg.obj;
                        if (bean.getCode().equals("OK")) {
                            fragment.isPraise = false;
                            SharedPreferencesUtil.getInstance().removeLocalId("praiseId", fragment.userId);
                            // The count stops at zero. With likes at 0, both the count and the
                            // label stay unchanged; otherwise, for example, 6 drops to 5.
                            if (fragment.likes != 0) {
                                fragment.likes = fragment.likes - 1;
                                fragment.mPraiseNum.setText(String.valueOf(fragment.likes));
                            }
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Adapter for exactly two rows, the header and the pager. It holds the profile record that the
     * header row binds.
     */
    class RecyclerViewAdapters extends RecyclerView.Adapter {
        private Context context;
        private OtherBean.DataBean dataBean;

        /**
         * Swaps in a new profile record and rebinds every row.
         */
        public void notifity(OtherBean.DataBean bean) {
            this.dataBean = bean;
            notifyDataSetChanged();
        }
        public RecyclerViewAdapters(Context context, OtherBean.DataBean bean) {
            this.context = context;
            this.dataBean = bean;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case MEFRAGMENT_TITLE:  //标题
                    holder = new MeFragmentTitleViewHolder(context, LayoutInflater.from(context).inflate(R.layout.other_fragment_title, null, false));
                    break;
                case MEFRAGMENT_VIEWPAPER://视图
                    holder = new MeFragmentViewPaperViewHolder(context, LayoutInflater.from(context).inflate(R.layout.other_fragment_viewpaper, null, false));
                    break;
                // Any other type leaves the holder null. getItemViewType only yields 0 or 1.
                default:
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only the header row binds data. The pager row is set up once, in its constructor.
            if (holder instanceof MeFragmentTitleViewHolder) {//标题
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
     * Pager row. It builds the tab indicator and a pager over mFragmentList, and publishes the
     * indicator to the fragment through mIndicator.
     */
    class MeFragmentViewPaperViewHolder extends RecyclerView.ViewHolder {
        private ContentViewPager viewPager;

        public MeFragmentViewPaperViewHolder(Context context, View itemView) {

            super(itemView);
            viewPager = itemView.findViewById(R.id.mViewPager);
            mIndicator = itemView.findViewById(R.id.tab_layout);
            mIndicator.setVisibleChildCount(2);
            mIndicator.setTitles(new String[]{"我的房源", "我的收藏"});
            // Visitor titles replace the own titles when userId is not the logged-in id at the
            // time the row is created. updata renames the tabs of a row that already exists.
            if (!userId.equals(SharedPreferencesUtil.getInstance().getUserid())) mIndicator.setTitles(new String[]{"TA的房源", "TA的收藏"});
                // Uses the child fragment manager because the pages are fragments nested inside
                // this one.
                viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int i) {
                        return mFragmentList.get(i);
                    }

                    @Override
                    public int getCount() {
                        return mFragmentList.size();
                    }
                });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Asks the pager to lay out again after each page change, so its size is
                    // measured for the newly shown page.
                    viewPager.requestLayout();
                }
            });

            mIndicator.setViewPager(viewPager);
        }

    }

    /**
     * Header row. It stores its widgets in the fragment's fields and wires the edit and avatar
     * clicks.
     */
    class MeFragmentTitleViewHolder extends RecyclerView.ViewHolder {

        public MeFragmentTitleViewHolder(Context context, View itemView) {
            super(itemView);
            mAttionNum = itemView.findViewById(R.id.tv_attention_num);
            mFans = itemView.findViewById(R.id.tv_fans_num);
            mMotto = itemView.findViewById(R.id.tv_motto);
            mAttention = itemView.findViewById(R.id.tv_attention);
            mAttioned = itemView.findViewById(R.id.tv_attentioned);
            itemView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onActivityResult checks for request code 0 to decide whether to reload the
                    // profile.
                    startActivityForResult(new Intent(getActivity(), EditActivity.class), 0x00);
                }
            });
            mEdit = itemView.findViewById(R.id.tv_edit);
            mIvSex = itemView.findViewById(R.id.iv_sex);
            mRIHead = itemView.findViewById(R.id.rv_head);
            mLlPraise = itemView.findViewById(R.id.ll_praise);
            mPraiseNum = itemView.findViewById(R.id.tv_praise_num);
            mRIHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads headurl at click time, so the preview shows the avatar from the latest
                    // bound reply.
                    ViewPicture(headurl);
                }
            });
        }
        private void setClassData(OtherBean.DataBean bean) {
            // The starting data can be null before any reply arrives; the header then stays
            // unbound.
            if (bean == null) {
                return;
            }
            setValue(bean);
        }
    }

}
