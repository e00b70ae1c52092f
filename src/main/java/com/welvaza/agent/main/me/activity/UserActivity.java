/*
 * Shows another user's profile as a single-column list with two rows: a header with avatar, motto
 * and counts, and a tab pager holding a release fragment and a collection fragment. main() builds
 * the list and fragments, then reads the user id from the launch bundle and starts the profile
 * request and both fragments' loads. Each POST hands mHandle a code; MyHandle matches code 1 to
 * refresh the header and codes 4 and 5 to adjust the like count. The header holder's constructor
 * assigns the activity's count TextViews, which the handler and setClassData then write to.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.bean.EditBean;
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

public class UserActivity extends BaseActivity {
    private android.support.v7.widget.RecyclerView mRlUser;
    private RecyclerViewAdapters adapter;
    private OtherReLeaseFragment otherReleaseFragment;
    private OtherCollectionFragment otherCollectionFragment;
    private List<BaseFragment> mFragmentList;
    private TextView mTitle;//姓名
    /**
     * View types equal adapter positions, because getItemViewType returns the position unchanged.
     */
    public static final int USER_TITLE = 0;
    public static final int USER_VIEWPAPER = 1;
    /**
     * These are assigned by the UserFragmentTitleViewHolder constructor, not in main(), so they
     * stay null until the header row's holder has been created.
     */
    private TextView mMotto, mPraiseNum, mAttionNum, mFans, mAttention, mAttioned;//个性签名 赞 关注 被关注
    private EditBean meBean = new EditBean();
    private String userId = "";
    /**
     * Local like count. It is seeded from the profile in setClassData and moved up or down by the
     * like replies, so the display changes without a reload.
     */
    private int lekenum = 0;
    /**
     * Avatar URL kept for the header click; an empty value means there is nothing to preview.
     */
    private String headurl = "";


    private Handler mHandle = new MyHandle(this);

    /**
     * Static, and it refers to the activity only weakly, so a queued reply does not keep a closed
     * screen alive.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the reply is dropped.
            UserActivity activity = (UserActivity) weakReference.get();
            if (activity == null) {
                return;
            }
                switch (msg.what) {
                    case 1://获取个人信息
                        if (msg.obj == null) {
                            return;
                        }
                    EditBean editBean = (EditBean) msg.obj;
                        // Only the code "OK" counts as success; any other code shows the server's
                        // message as an error toast.
                        if (editBean.getCode().equals("OK")) {
                            activity.mTitle.setText(editBean.getData().getNickname());
                        // Passing the new data to the adapter rebinds the header row through
                        // setClassData.
                        activity.adapter.notifity(editBean.getData());
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, editBean.getMesg());
                        }
                        break;
                case 4://用户点赞
                        if (msg.obj == null) {
                            return;
                        }
                    PraiseBean praiseBean = (PraiseBean) msg.obj;
                        if (praiseBean.getCode().equals("OK")) {
                            // Records this user's id under "praiseId" in local preferences after a
                            // successful like.
                            SharedPreferencesUtil.getInstance().saveLocalId("praiseId", activity.userId);
                            // The shown value is computed before the field is raised. For example,
                            // 12 likes shows 13, and lekenum then becomes 13.
                            activity.mPraiseNum.setText(String.valueOf(activity.lekenum + 1));
                            activity.lekenum = activity.lekenum + 1;

                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, praiseBean.getMesg());
                        }
                        break;
                case 5://用户取消点赞
                        if (msg.obj == null) {
                            return;
                        }
                    PraiseBean delpraiseBean = (PraiseBean) msg.obj;
                        if (delpraiseBean.getCode().equals("OK")) {
                            SharedPreferencesUtil.getInstance().removeLocalId("praiseId", activity.userId);
                            // The count is not lowered below zero. From 13 it becomes 12; at 0
                            // neither the field nor the text changes, though the local id is still
                            // removed.
                            if (activity.lekenum != 0) {
                                activity.lekenum = activity.lekenum - 1;
                                activity.mPraiseNum.setText(String.valueOf(activity.lekenum));
                            }
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, delpraiseBean.getMesg());
                        }
                        break;
                }
        }
    }

    /**
     * Wraps the id in a nested Bundle under "bundle"/"userid", which is the exact shape main()
     * reads back.
     */
    public static void forwardUser(Context context, String userId) {
        Intent intent = new Intent(context, UserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userid", userId);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    protected void main() {
        mRlUser = findViewById(R.id.rl_user);
        // A span count of 1 makes the grid a single column, so the header and pager rows stack
        // vertically.
        mRlUser.setLayoutManager(new GridLayoutManager(this, 1));
        // The adapter starts with the empty bean's data; setClassData ignores a null value until
        // notifity supplies the response.
        adapter = new RecyclerViewAdapters(this, meBean.getData());
        mRlUser.setAdapter(adapter);

        // Both fragments are created before any holder exists because the pager adapter hands out
        // these same instances from mFragmentList.
        otherReleaseFragment = new OtherReLeaseFragment();
        otherCollectionFragment = new OtherCollectionFragment();
        mFragmentList = new ArrayList<>();
        mFragmentList.add(otherReleaseFragment);
        mFragmentList.add(otherCollectionFragment);
        mTitle = findViewById(R.id.tv_title);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Requires the launch intent to carry the "bundle" extra, as forwardUser builds it;
        // without it getBundleExtra returns null and this line throws.
        loadUserId(getIntent().getBundleExtra("bundle").getString("userid"));
    }


    /**
     * Stores the id first, because praise and cancelPraise read the field, not a parameter.
     */
    public void loadUserId(String userId) {
        this.userId = userId;
        initData(userId);
        otherReleaseFragment.loadVideo(userId);
        otherCollectionFragment.loadVideo(userId);
    }

    /*
    * 点赞
    * */
    private void praise(){
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // Code 4 routes the parsed PraiseBean to the like branch of MyHandle.
        OkHttpUtil.doPost(this, HttpUrls.MOMENTS_LIKEUSER.getUrl(), map, PraiseBean.class, mHandle, 4);

    }

    /*
    * 取消点赞
    * */
    private void cancelPraise() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // Code 5 routes the reply to the unlike branch of MyHandle.
        OkHttpUtil.doPost(this, HttpUrls.MOMENTS_DELIKEUSER.getUrl(), map, PraiseBean.class, mHandle, 5);
    }

    /*
    * 获取个人信息
    * */
    private void initData(String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        // Code 1 routes the parsed EditBean to the profile branch, which sets the title and
        // rebinds the header.
        OkHttpUtil.doPost(this, HttpUrls.USER_INFO.getUrl(), map, EditBean.class, mHandle, 1);
    }


    /**
     * Opens the full-screen photo preview for a single image path.
     */
    private void ViewPicture(String url) {
        PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
        intent.setPhotoPath(url);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Always reports two rows. Position 0 is the header and position 1 is the tab pager; only the
     * header is rebound with data.
     */
    class RecyclerViewAdapters extends RecyclerView.Adapter {
        private Context context;
        private EditBean.DataBean dataBean;


        /**
         * Replaces the data and redraws every row, which rebinds the header with the new profile.
         */
        public void notifity(EditBean.DataBean dataBean) {
            this.dataBean = dataBean;
            notifyDataSetChanged();
        }

        public RecyclerViewAdapters(Context context, EditBean.DataBean dataBean) {
            this.context = context;
            this.dataBean = dataBean;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            switch (type) {
                case USER_TITLE:
                    return new UserFragmentTitleViewHolder(context, LayoutInflater.from(context).inflate(R.layout.user_fragment_title, parent, false));
                case USER_VIEWPAPER:
                    return new UserFragmentViewPaperViewHolder(context, LayoutInflater.from(context).inflate(R.layout.user_fragment_viewpaper, parent, false));
            }
            // Unreached while getItemCount is 2, because the only types produced are 0 and 1.
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof UserFragmentTitleViewHolder) {
                ((UserFragmentTitleViewHolder) holder).setClassData(dataBean);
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


    class UserFragmentViewPaperViewHolder extends RecyclerView.ViewHolder {
        private ContentViewPager viewPager;
        private ViewPagerIndicator mIndicator;

        public UserFragmentViewPaperViewHolder(final Context context, View view) {
            super(view);
            viewPager = view.findViewById(R.id.mViewPager);
            mIndicator = view.findViewById(R.id.tab_layout);
            mIndicator.setVisibleChildCount(2);
            // Tab titles follow the fragment order in mFragmentList: releases first, then
            // collections.
            mIndicator.setTitles(new String[]{"TA的房源", "TA的收藏"});
            // Uses the activity's support FragmentManager, so page 0 is otherReleaseFragment and
            // page 1 is otherCollectionFragment.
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
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // Sets the pager's height to the measured height of the child at the selected
                    // index, so the pager row inside the list matches the visible page.
                    int height = viewPager.getChildAt(position).getMeasuredHeight();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                    params.height = height;
                    viewPager.setLayoutParams(params);
                }
            });
            mIndicator.setViewPager(viewPager);

        }
    }


    class UserFragmentTitleViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView mRIHead;
        private TextView mTitle;
        private ImageView mLeft;
        private TextView mMotto;

        public UserFragmentTitleViewHolder(Context context, View view) {
            super(view);
            mRIHead = view.findViewById(R.id.rv_head);
            mTitle = view.findViewById(R.id.tv_title);
            mLeft = view.findViewById(R.id.iv_left);
            mMotto = view.findViewById(R.id.tv_motto);
            // These lookups fill the activity-level fields, so the handler's like updates reach
            // this header's views.
            mPraiseNum = view.findViewById(R.id.tv_praise_num);
            mAttionNum = view.findViewById(R.id.tv_attention_num);
            mFans = view.findViewById(R.id.tv_fans_num);
            mAttention = view.findViewById(R.id.tv_attention);
            mAttioned = view.findViewById(R.id.tv_attentioned);
            mAttention.setText("TA关注的");
            mAttioned.setText("关注TA的");
            mRIHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing until setClassData has stored a non-empty avatar URL.
                    if (headurl != null && !headurl.equals("")) {
                        ViewPicture(headurl);
                    }
                }
            });
        }

        private void setClassData(final EditBean.DataBean dataBean) {
            // Skips binding while no profile has arrived, which leaves the header at its layout
            // defaults.
            if (dataBean == null) {
                return;
            }
            headurl = dataBean.getHeaderImg();
            ImgLoader.display(dataBean.getHeaderImg(), mRIHead);
            mMotto.setText(dataBean.getMotto());
            // getLikes is shown as text and also parsed as an integer; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            mPraiseNum.setText(dataBean.getLikes());
            // Like and unlike count on from the profile's likes.
            lekenum = Integer.parseInt(dataBean.getLikes());
            mAttionNum.setText(dataBean.getAttentions());
            mFans.setText(dataBean.getFans());
        }
    }
}
