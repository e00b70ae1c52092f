/*
 * Shows a user's profile page as a two-row RecyclerView. The first row is the profile header; the
 * second is a tab indicator over a ViewPager holding a release fragment and a collection fragment.
 * main builds the fragments and adapter, reads the user id and posts the profile request. MyHandle
 * receives the reply on what 1, hands the data to the adapter, sets the title and asks both
 * fragments to load for the same id. Binding the header row calls setValue, which fills the header
 * views the holders stored in activity fields; replies on what 2 and 3 adjust the cached like
 * count.
 */
package com.welvaza.agent.main.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.bean.OtherBean;
import com.welvaza.agent.main.me.bean.PraiseBean;
import com.welvaza.agent.main.me.fragment.OtherCollectionFragment;
import com.welvaza.agent.main.me.fragment.OtherReLeaseFragment;
import com.welvaza.agent.utils.ContentViewPager;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;
import com.welvaza.agent.utils.ViewPagerIndicator;
import com.wj.base.intent.PhotoPreviewIntent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 他人主页
 */
public class OtherActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Row positions double as view types, since getItemViewType returns the position: 0 is the
     * header row and 1 the pager row.
     */
    public static final int MEFRAGMENT_TITLE = 0;
    public static final int MEFRAGMENT_VIEWPAPER = 1;
    private List<BaseFragment> mFragmentList;
    private OtherReLeaseFragment otherReLeaseFragment;
    private OtherCollectionFragment otherCollectionFragment;
    /**
     * Replaced in main by the "userid" string from the "bundle" extra. It must be non-null there,
     * because setValue and the pager holder call equals on it.
     */
    private String userId = "";
    private RecyclerView mRlUser;
    private RecyclerViewAdapters adapter;
    /**
     * Its getData() seeds the adapter before the request returns. If that data is null, the header
     * row skips filling until notifity supplies the reply.
     */
    private OtherBean meBean = new OtherBean();
    private ViewPagerIndicator mIndicator;
    private TextView mAttionNum;
    private RoundedImageView mRIHead;
    private TextView mFans;
    private TextView mMotto;
    private TextView mEdit;
    private TextView mName;
    private ImageView mIvSex;
    private LinearLayout mLlPraise;
    private TextView mPraiseNum;
    private TextView mTitle;
    private TextView mAttention;
    private TextView mAttioned;
    /**
     * The handler holds the activity only weakly, so a reply arriving after the activity has been
     * collected is dropped.
     */
    private Handler mHandle = new MyHandle(this);
    /**
     * Local copy of the like count, set by setValue and kept in step with mPraiseNum by the what 2
     * and what 3 replies.
     */
    private int likes;
    private String headurl;
    /**
     * Packs the id as "userid" inside a Bundle stored under the "bundle" extra, which is the shape
     * main reads back.
     */
    public static void goOtherActivity(Context context, String userId) {
        Intent intent = new Intent(context, OtherActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userid", userId);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void main() {
        mName = findViewById(R.id.tv_name);
        mFragmentList = new ArrayList<BaseFragment>();
        otherReLeaseFragment = new OtherReLeaseFragment();
        otherCollectionFragment = new OtherCollectionFragment();
        mFragmentList.add(otherReLeaseFragment);
        mFragmentList.add(otherCollectionFragment);
        mRlUser = findViewById(R.id.rl_me);
        mRlUser.setLayoutManager(new GridLayoutManager(this, 1));
        // The adapter is built before userId is read, but holders are created at the first layout
        // pass, after main returns, so the pager holder sees the real id.
        adapter = new RecyclerViewAdapters(this, meBean.getData());
        mRlUser.setAdapter(adapter);
        // Requires the extras that goOtherActivity sets; with no "bundle" extra this call fails on
        // null.
        userId = getIntent().getBundleExtra("bundle").getString("userid");
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitle = findViewById(R.id.tv_title);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initData();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The parsed OtherBean reply reaches mHandle with what 1, the last argument, and is
        // handled in MyHandle's first branch.
        OkHttpUtil.doPost(this, HttpUrls.MY_MESSAGE.getUrl(), params, OtherBean.class, mHandle, 1);
    }

    /**
     * Called only from the header holder's bind, so every header view used here has already been
     * assigned by MeFragmentTitleViewHolder.
     */
    private void setValue(OtherBean.DataBean dataBean) {
        headurl = dataBean.getHeaderImg();
        if (dataBean.getMotto() == null || dataBean.getMotto().equals("")) {
            mMotto.setText("还未编辑个性签名哦");
        } else {
            mMotto.setText(dataBean.getMotto());
        }
        // Any gender other than "male" shows the woman icon.
        if (dataBean.getGender().equals("male")) {
            mIvSex.setBackground(getResources().getDrawable(R.mipmap.sex_man));
        } else {
            mIvSex.setBackground(getResources().getDrawable(R.mipmap.sex_woman));
        }
        ImgLoader.display(dataBean.getHeaderImg(), mRIHead);
        mAttionNum.setText(dataBean.getAttentions());
        mFans.setText(dataBean.getFans());
        mPraiseNum.setText(String.valueOf(dataBean.getLikes()));
        // Caches the count so later like and unlike replies can step it from this base.
        likes = dataBean.getLikes();
        // For another user's page the labels switch to the TA forms and the edit button hides. On
        // the logged-in user's own page the labels show own forms and the edit button becomes
        // visible.
        if (!userId.equals(SharedPreferencesUtil.getInstance().getUserid())) {
            updata();
        }else{
            mAttention.setText("我关注的");
            mAttioned.setText("关注我的");
            mEdit.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Uses mIndicator, which is assigned only when the pager row's holder is created; a pager row
     * created after this takes the same titles itself.
     */
    private void updata() {
        mAttention.setText("TA关注的");
        mAttioned.setText("关注TA的");
        // mIndicator is still null if the pager row has not been created yet.
        if (mIndicator != null) {
        mIndicator.setTitleText(0,"TA的房源");
        mIndicator.setTitleText(1,"TA的收藏");
        }
        mEdit.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads when EditActivity (request 0) returns with data: RESULT_OK (-1) on back, 1 after
        // a saved avatar.
        if (data != null && requestCode == 0 && (resultCode == RESULT_OK || resultCode == 1)) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pager row holder. Its constructor assigns the activity's mIndicator and wires the indicator
     * to a ViewPager over mFragmentList.
     */
    class MeFragmentViewPaperViewHolder extends RecyclerView.ViewHolder {
        private ContentViewPager viewPager;

        public MeFragmentViewPaperViewHolder(Context context, View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(com.welvaza.agent.R.id.mViewPager);
            mIndicator = itemView.findViewById(R.id.tab_layout);
            mIndicator.setVisibleChildCount(2);
            // Sets the own-page titles first, then replaces them when the id is not the logged-in
            // user's, matching what updata sets.
            mIndicator.setTitles(new String[]{"我的房源","我的收藏"});
            if (!userId.equals(SharedPreferencesUtil.getInstance().getUserid())) mIndicator.setTitles(new String[]{"TA的房源","TA的收藏"});
            // Returns the same two fragment instances created in main, so the loadVideo calls from
            // MyHandle reach the fragments shown in this pager.
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return mFragmentList.get(position);
                }
                @Override
                public int getCount() {
                    return mFragmentList.size();
                }
            });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Asks for a new layout pass each time a page is selected.
                    viewPager.requestLayout();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mIndicator.setViewPager(viewPager);
        }
    }

    /**
     * Header row holder. Its constructor stores each header view in an activity field, and
     * setValue and MyHandle later write to those fields.
     */
    class MeFragmentTitleViewHolder extends RecyclerView.ViewHolder {

        public MeFragmentTitleViewHolder(Context context, View itemView) {
            super(itemView);
            mAttionNum = itemView.findViewById(com.welvaza.agent.R.id.tv_attention_num);
            mFans = itemView.findViewById(com.welvaza.agent.R.id.tv_fans_num);
            mMotto = itemView.findViewById(com.welvaza.agent.R.id.tv_motto);
            itemView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0 matches the check in onActivityResult, which reloads the
                    // profile when EditActivity returns.
                    startActivityForResult(new Intent(OtherActivity.this, EditActivity.class), 0);
                }
            });
            mEdit = itemView.findViewById(R.id.tv_edit);
            mIvSex = itemView.findViewById(com.welvaza.agent.R.id.iv_sex);
            mRIHead = itemView.findViewById(com.welvaza.agent.R.id.rv_head);
            mLlPraise = itemView.findViewById(com.welvaza.agent.R.id.ll_praise);
            mPraiseNum = itemView.findViewById(com.welvaza.agent.R.id.tv_praise_num);
            mAttention = itemView.findViewById(R.id.tv_attention);
            mAttioned = itemView.findViewById(R.id.tv_attentioned);
            mAttionNum = itemView.findViewById(com.welvaza.agent.R.id.tv_attention_num);
            mFans = itemView.findViewById(com.welvaza.agent.R.id.tv_fans_num);
            mRIHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // headurl is set by setValue from the last bound data, so a tap before the
                    // first bind passes null.
                    ViewPicture(headurl);
                }
            });
        }

        /**
         * A null bean means no reply has arrived yet, so the header keeps its layout defaults.
         */
        private void setClassData(OtherBean.DataBean dataBean) {
            if (dataBean == null) {
                return;
            }
            setValue(dataBean);
        }
    }

    class RecyclerViewAdapters extends RecyclerView.Adapter {
        private Context context;
        private OtherBean.DataBean dataBean;
        /**
         * Swaps in new data and rebinds both rows; only the header row's bind actually uses it.
         */
        public void notifity(OtherBean.DataBean dataBean){
            this.dataBean = dataBean;
            notifyDataSetChanged();
        }
        public RecyclerViewAdapters(Context context, OtherBean.DataBean dataBean) {
            this.context = context;
            this.dataBean = dataBean;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder mViewHolder = null;
            switch (viewType) {
                case MEFRAGMENT_TITLE:
                    mViewHolder = new MeFragmentTitleViewHolder(context, LayoutInflater.from(context).inflate(com.welvaza.agent.R.layout.other_fragment_title, null, false));
                    break;
                case MEFRAGMENT_VIEWPAPER:
                    mViewHolder = new MeFragmentViewPaperViewHolder(context, LayoutInflater.from(context).inflate(com.welvaza.agent.R.layout.other_fragment_viewpaper, null, false));
                    break;
            }
            // Only types 0 and 1 ever arrive here, because getItemViewType returns the position
            // and getItemCount is 2.
            return mViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (position) {
                case MEFRAGMENT_TITLE:
                    if (holder instanceof MeFragmentTitleViewHolder) {
                        ((MeFragmentTitleViewHolder) holder).setClassData(dataBean);
                    }
                    break;
                case MEFRAGMENT_VIEWPAPER:
                    // The pager row needs no per-bind work; all of its setup happens in the holder
                    // constructor.
                    break;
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Opens a preview of the single image URL passed in.
     */
    private void ViewPicture(String imgUrl) {
        PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
        intent.setPhotoPath(imgUrl);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return com.welvaza.agent.R.layout.fragment_other;
    }
    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because only OtherActivity constructs MyHandle, passing itself.
            OtherActivity activity = (OtherActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        OtherBean bean = (OtherBean) msg.obj;
                        // Code "OK" means success; any other code shows the server's mesg as an
                        // error toast.
                        if (bean.getCode().equals("OK")) {
                            // Rebinding the header row runs setValue on the new data, which
                            // refills the views and resets likes.
                            activity.adapter.notifity(bean.getData());
                            activity.mTitle.setText(bean.getData().getNickname());
                            activity.otherCollectionFragment.loadVideo(activity.userId);
                            activity.otherReLeaseFragment.loadVideo(activity.userId);
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        PraiseBean bean = (PraiseBean) msg.obj;
                        if (bean.getCode().equals("OK")) {
                            // Records this user id under "praiseId" locally, then raises both the
                            // shown count and likes by one, so 7 becomes 8.
                            SharedPreferencesUtil.getInstance().saveLocalId("praiseId", activity.userId);
                            activity.mPraiseNum.setText(String.valueOf(activity.likes + 1));
                            activity.likes = activity.likes + 1;
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        PraiseBean bean = (PraiseBean) msg.obj;
                        if (bean.getCode().equals("OK")) {
                            SharedPreferencesUtil.getInstance().removeLocalId("praiseId", activity.userId);
                            // Keeps the count from going below zero: at 0 nothing changes,
                            // otherwise 8 becomes 7 and is shown.
                            if (activity.likes != 0) {
                                activity.likes = activity.likes - 1;
                                activity.mPraiseNum.setText(String.valueOf(activity.likes));
                            }
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 点赞
     */
    private void praise() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The reply comes back on what 2, the like branch of MyHandle.
        OkHttpUtil.doPost(this, HttpUrls.MOMENTS_LIKEUSER.getUrl(), params, PraiseBean.class, mHandle, 2);
    }

    /**
     * 取消点赞
     */
    private void cancelPraise() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The reply comes back on what 3, the unlike branch of MyHandle.
        OkHttpUtil.doPost(this, HttpUrls.MOMENTS_DELIKEUSER.getUrl(), params, PraiseBean.class, mHandle, 3);
    }
}
