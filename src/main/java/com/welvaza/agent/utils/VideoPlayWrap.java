/*
 * A FrameLayout that shows one item of a video feed: a cover image, a slot for a shared player
 * view, and an overlay describing a house listing or an agent's video. onFinishInflate builds and
 * looks up the child views; loadData and loadBg then fill them from a VideoBean.DataBean.ListBean.
 * listBean, stored only by loadData, is what play and onClick read. addPlayView moves a
 * VideoPlayView into mContainer, play starts it, and removePlayView detaches it and shows the
 * cover again. Clicks go to an ActionListener after a login check and a FastClick debounce. When
 * the logged-in user owns the video, loadBg fetches its visitors through visiblepeople, and
 * setVisibleData shows them in an auto-scrolling list.
 */
package com.welvaza.agent.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.LoginActivity;
import com.welvaza.agent.adapter.ScrollAdapter;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.bean.VisibleBean;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 视频和一些背景信息包装类
 *
 */

public class VideoPlayWrap extends FrameLayout implements View.OnClickListener {

    private Context mContext ;

    private TextView mTvArea ;

    private TextView mTvRoom ;

    private ImageView mCoverImg ;

    private ValueAnimator mFollowAnimator ;

    private TextView mBfl;

    private RoundedImageView mAvatar ;

    private RoundedImageView mAgentHead;

    private TextView mTag1;

    private TextView mTag2;

    private TextView mTag3;

    private TextView mSalePrice;

    private TextView mSaleDanjia;

    private TextView mLeasePrice;

    private TextView mAddress;

    private TextView mPraiseNum;

    private RelativeLayout mRlRoomType;

    private RoundedImageView mAgentSericeAvatar;

    private LinearLayout mLlSalePrice;

    private LinearLayout mLlLeasePrice;

    private LinearLayout mLlAgentService;

    private LinearLayout mLlGrxx;

    private LinearLayout mLlAddress;

    private LinearLayout mLlAvatar;

    private LinearLayout mLlGongNeng;

    private FrameLayout mContainer;

    private VideoPlayView mPlayView;

    /**
     * Set false by clearData and checked by getVideoInfo.
     */
    private boolean mUsing ;

    private TextView mDescrip;

    private TextView mSendMsg;

    private AutoPollRecyclerView mRlVisible;

    /**
     * Kept by loadData but not by loadBg, so play and onClick act on the bean last passed to
     * loadData.
     */
    private VideoBean.DataBean.ListBean listBean ;

    /**
     * While this is null, onClick ignores every click.
     */
    private ActionListener mActionListener ;

    /**
     * Created on the first setVisibleData call; later calls only hand it new data.
     */
    private ScrollAdapter scrollAdapter=null;
    /**
     * Filled by visiblepeople, then replaced by whatever list setVisibleData receives.
     */
    private List<VisibleBean.DataBean.ListBean> visibleBeanList =new ArrayList<>();



    /**
     * Appends a fixed suffix to this instance's hash code, so each wrap builds its own string.
     */
    private String mTag = String.valueOf(hashCode()) + "getVideoInfo";

    public VideoPlayWrap(Context context) {
        // Both shorter constructors chain to the three-argument one with null attributes and style
        // 0.
        this(context, null);
    }

    public VideoPlayWrap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayWrap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context is reused for inflating, image loading, the HTTP call, toasts and the login
        // screen.
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated with attachToRoot false and then added by hand. The lookups from
        // mPraiseNum on call this.findViewById, so they only work after addView. All fields stay null
        // unless the view is inflated from XML, because only that path calls onFinishInflate.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_video_wrap, this, false);
        addView(rootView);
        mLlAddress = rootView.findViewById(R.id.ll_address);
        mContainer = rootView.findViewById(R.id.container);
        mTvArea = rootView.findViewById(R.id.tv_area);
        mTvRoom = rootView.findViewById(R.id.tv_room);
        mCoverImg = rootView.findViewById(R.id.coverImg);
        mAvatar = rootView.findViewById(R.id.avatar);
        mAgentHead= rootView.findViewById(R.id.agent);
        mTag1 = rootView.findViewById(R.id.tv_tag1);
        mTag2 = rootView.findViewById(R.id.tv_tag2);
        mTag3 = rootView.findViewById(R.id.tv_tag3);
        mLlSalePrice = rootView.findViewById(R.id.ll_sale_price);
        mLlLeasePrice = rootView.findViewById(R.id.ll_lease_price);;
        mSalePrice = rootView.findViewById(R.id.tv_sale_price);
        mSaleDanjia = rootView.findViewById(R.id.tv_sale_danjia);
        mLeasePrice = rootView.findViewById(R.id.tv_lease_price);
        mAddress = rootView.findViewById(R.id.tv_address);
        mLlAgentService = rootView.findViewById(R.id.ll_agent_service);
        mLlGongNeng = rootView.findViewById(R.id.ll_gn);
        mDescrip = rootView.findViewById(R.id.tv_descri);
        mBfl = rootView.findViewById(R.id.tv_bfl);
        mPraiseNum = findViewById(R.id.tv_agent_service_num);
        mAgentSericeAvatar =findViewById(R.id.agent_service_avatar);
        mLlGrxx=findViewById(R.id.ll_grxx);

        mLlAddress.setOnClickListener(this);
        mAgentHead.setOnClickListener(this);
        findViewById(R.id.btn_agent_service_share).setOnClickListener(this);


        mSendMsg=rootView.findViewById(R.id.btn_msg);
        mLlAvatar=rootView.findViewById(R.id.ll_avatar);

        rootView.findViewById(R.id.btn_share).setOnClickListener(this);
        mSendMsg.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        // Runs from 1.0 up to 1.4 and down to 0.2 over 1000 ms; nothing here starts it, and
        // release cancels it.
        mFollowAnimator = ValueAnimator.ofFloat(1.0f, 1.4f, 0.2f);
        mFollowAnimator.setDuration(1000);

        mRlRoomType= rootView.findViewById(R.id.rl_room_type);
        mFollowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mRlVisible= rootView.findViewById(R.id.apr_visible);
    }



    /**
     * Loads the cover, and for "housevideo" items with a client set, fills the avatars. Client
     * "user" shows the user avatar and the message button. Any other client hides both and puts
     * the user's header image in the agent slot. A null client leaves the avatar views as they
     * were.
     */
    public void loadData(VideoBean.DataBean.ListBean bean) {
        listBean = bean ;
        ImgLoader.display(bean.getCoverUrl(), mCoverImg);
        if(bean.getVideoType()!=null&&bean.getVideoType().equals("housevideo")){

            if(bean.getClient()!=null){
                if(bean.getClient().equals("user")){
                    ImgLoader.display(listBean.getAgentHeaderImg(), mAgentHead);
                    ImgLoader.display(listBean.getUserHeaderImg(), mAvatar);
                    mSendMsg.setVisibility(VISIBLE);
                    mAvatar.setVisibility(VISIBLE);
                }else {
                    mAvatar.setVisibility(GONE);
                    mSendMsg.setVisibility(GONE);
                    ImgLoader.display(listBean.getUserHeaderImg(), mAgentHead);
                }
            }

        }


    }

    /**
     * Posts the video id to the visitor-list URL. On the calling thread's Looper, handleMessage
     * handles only what == 1, the same value passed as the last argument.
     */
    public void visiblepeople(String videoId){
        HashMap<String,String> params=new HashMap<>();
        params.put("videoId",videoId);
        OkHttpUtil.doPost(mContext, HttpUrls.VISTOR_LIST.getUrl(), params, VisibleBean.class, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            VisibleBean bean = (VisibleBean) msg.obj;
                            if (bean.getCode().equals("OK")) {
                                // Clearing first makes a repeated response replace the visitors
                                // rather than append to them.
                                visibleBeanList.clear();
                                for(int i=0;i<bean.getData().getList().size();i++){
                                    visibleBeanList.add(bean.getData().getList().get(i));
                                }
                                // Passes the field itself, so setVisibleData ends up storing the
                                // same list object.
                                setVisibleData(visibleBeanList);
                            } else {
                                // Any code other than "OK" shows the server's message as an error
                                // toast and leaves the list unchanged.
                                ToastUtil.show(mContext, ToastUtil.ERROR_TOAST, bean.getMesg());
                            }
                        }
                        break;
                }
            }
        }, 1);
    }


    /**
     * 加载背景
     * @param bean
     */
    public void loadBg(VideoBean.DataBean.ListBean bean) {
        // Builds the size texts, for example area "89.6" gives "89.6㎡" and room 3, halls 2, bath 1
        // give "3室2厅1卫".
        mTvArea.setText(bean.getArea()+"㎡");
        mTvRoom.setText(bean.getRoom()+"室"+bean.getRoomHalls()+"厅"+bean.getRoomBath()+"卫");
        mBfl.setText(""+bean.getHot());

        if(bean.getTags()!=null){
            // String.split drops trailing empty strings, so "a,b," gives two tags, "" gives one
            // empty tag, and only commas alone give zero. With four or more tags, only the first
            // three are shown. A null tag string leaves all three views as the previous bean set
            // them.
            List<String> tags=Arrays.asList(bean.getTags().split(","));
            if(tags.size()==0){
                mTag1.setVisibility(GONE);
                mTag2.setVisibility(GONE);
                mTag3.setVisibility(GONE);
            }else if(tags.size()==1){
                mTag1.setText(tags.get(0));
                mTag1.setVisibility(VISIBLE);
                mTag2.setVisibility(GONE);
                mTag3.setVisibility(GONE);
            }else if(tags.size()==2){
                mTag1.setText(tags.get(0));
                mTag2.setText(tags.get(1));
                mTag1.setVisibility(VISIBLE);
                mTag2.setVisibility(VISIBLE);
                mTag3.setVisibility(GONE);
            }else {
                mTag1.setText(tags.get(0));
                mTag2.setText(tags.get(1));
                mTag3.setText(tags.get(2));
                mTag1.setVisibility(VISIBLE);
                mTag2.setVisibility(VISIBLE);
                mTag3.setVisibility(VISIBLE);
            }
        }

        // A house name marks a listing video: the property rows replace the agent-service row.
        if (bean.getHouseName()!=null){//楼盘信息
            mAddress.setText(bean.getHouseName());
            ImgLoader.display(bean.getCoverUrl(), mCoverImg);
            mLlAgentService.setVisibility(GONE);
            mRlRoomType.setVisibility(VISIBLE);

            // Agent id "0" hides both the agent function bar and the avatar column.
            if(bean.getAgentId().equals("0")){//若此楼盘无置业管家，隐藏管家功能
                mLlGongNeng.setVisibility(GONE);
                mLlAvatar.setVisibility(GONE);
            }else {
                mLlGongNeng.setVisibility(VISIBLE);
                mLlAvatar.setVisibility(VISIBLE);
            }

            // A null type hides both price rows. "sale" shows the total and unit price. Any other
            // type is treated as a rental and shows the raw price string.
            if (bean.getType()!=null){
                if(bean.getType().equals("sale")) {
                    mSalePrice.setText(bean.getPrice()+"万");
                    float area=Float.parseFloat(bean.getArea());
                    // The price in 万 becomes 元 before the cast, so a fractional price keeps its
                    // part. Price "120.5" and area "89.6" give 1205000 / 89.6 = 13448 元/㎡. Both
                    // strings must parse as numbers. An int holds prices only up to about 214748 万.
                    int preice=(int)(Double.parseDouble(bean.getPrice())* 10000);
                    // preice / area is float division because area is a float, and the cast
                    // truncates. An area of "0" gives infinity, which the cast turns into
                    // Integer.MAX_VALUE.
                    mSaleDanjia.setText((int)(preice/area)+"元/㎡");
                    mLlSalePrice.setVisibility(VISIBLE);
                    mLlLeasePrice.setVisibility(GONE);
                }else{
                    mLlSalePrice.setVisibility(GONE);
                    mLeasePrice.setText(bean.getPrice());//租金
                    mLlLeasePrice.setVisibility(VISIBLE);
                }
            }else{
                mLlSalePrice.setVisibility(GONE);
                mLlLeasePrice.setVisibility(GONE);
            }
        }
        else {
            // For a non-listing video, the address row shows the position name and hides when that
            // name is empty.
            if(bean.getPositionName().equals(""))
            {
                mLlAddress.setVisibility(GONE);
            }
            else
            {
                mLlAddress.setVisibility(VISIBLE);
                mAddress.setText(bean.getPositionName());
            }
            mLlAvatar.setVisibility(GONE);
            mRlRoomType.setVisibility(GONE);
            mLlSalePrice.setVisibility(GONE);
            mLlLeasePrice.setVisibility(GONE);
            mLlGongNeng.setVisibility(GONE);
            mLlAgentService.setVisibility(VISIBLE);
            // The likes value goes into the agent-service count view, next to the agent's avatar.
            mPraiseNum.setText(bean.getLikes());
            ImgLoader.display(bean.getAgentHeaderImg(), mAgentSericeAvatar);
        }
        // The description is hidden when the content is null or empty.
        if (bean.getContent()==null||bean.getContent().equals("")){
            mDescrip.setVisibility(GONE);
        }else {
            mDescrip.setVisibility(VISIBLE);
            mDescrip.setText(bean.getContent());
        }
        // Repeats loadData's avatar logic, except that a null client here shows both avatars and
        // the message button.
        if(bean.getVideoType()!=null&&bean.getVideoType().equals("housevideo")){

            if(bean.getClient()!=null){
                if(bean.getClient().equals("user")){
                    ImgLoader.display(bean.getAgentHeaderImg(), mAgentHead);
                    ImgLoader.display(bean.getUserHeaderImg(), mAvatar);
                    mSendMsg.setVisibility(VISIBLE);
                    mAvatar.setVisibility(VISIBLE);
                }else {
                    mAvatar.setVisibility(GONE);
                    mSendMsg.setVisibility(GONE);
                    ImgLoader.display(bean.getUserHeaderImg(), mAgentHead);
                }
            }else {
                ImgLoader.display(bean.getAgentHeaderImg(), mAgentHead);
                ImgLoader.display(bean.getUserHeaderImg(), mAvatar);
                mSendMsg.setVisibility(VISIBLE);
                mAvatar.setVisibility(VISIBLE);
            }
        }
        //如果该管家登录，且为视频主人，则显示访客统计
        if(bean.getAgentId().equals(SharedPreferencesUtil.getInstance().getUserid() )){
            mRlVisible.setVisibility(VISIBLE);
            visiblepeople(bean.getVideoId());
        }
        else {
            mRlVisible.setVisibility(GONE);
        }


    }

    /**
     * 显示封面
     */
    public void showBg() {
        // The checks skip setVisibility calls when the state is already right.
        if(mCoverImg.getVisibility() != View.VISIBLE) {
            mCoverImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏封面图
     */
    public void hideBg() {
        if(mCoverImg.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE keeps the cover's space in the layout while the player
            // draws over it.
            mCoverImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 移除播放器
     */
    public void removePlayView() {
        // Removes only when the container has children and a player is held. It then always shows
        // the cover so the item falls back to its still image.
        if(mContainer.getChildCount() > 0 && mPlayView != null) {
            mContainer.removeView(mPlayView);
            mPlayView = null ;
        }
        showBg();
    }

    /**
     * 添加播放器
     * @param playView
     */
    public void addPlayView(VideoPlayView playView) {
        mPlayView = playView ;
        mPlayView.setPlayWrap(this);
        // A view with a parent can't be added elsewhere, so the player is first detached from
        // whichever wrap held it last. This lets one player instance move between items.
        ViewGroup parent = (ViewGroup)mPlayView.getParent();
        if(parent != null) {
            parent.removeView(mPlayView);
        }
        mContainer.addView(mPlayView);
    }

    public void play() {
        // Does nothing without a player. Otherwise it plays the transcoded URL when that is
        // non-empty, and the original video URL otherwise.
        if(mPlayView != null) {
            if(listBean.getVideoTranscodeUrl() != null && !listBean.getVideoTranscodeUrl().equals(""))
            {
                mPlayView.play(listBean.getVideoTranscodeUrl());
            }
            else
            {
                mPlayView.play(listBean.getVideoUrl());
            }
        }
    }

    /**
     * 清除数据
     */
    public void clearData() {
        //置为未使用
        mUsing = false ;


        //清理封面图
        if(mCoverImg != null) {
            mCoverImg.setImageDrawable(null);
        }

        //清理头像
        if(mAvatar != null) {
            mAvatar.setImageDrawable(null);
        }


    }


    public void getVideoInfo() {
        if(mUsing) {
            VideoBean.DataBean.ListBean bean = listBean;
        }
    }

    @Override
    public void onClick(View v) {



        // Without a listener or a loaded bean, every click is ignored.
        if(mActionListener!=null&&listBean!=null){
            switch (v.getId()){
                case R.id.ll_address://地图导航
                    // Each case sends a user with an empty stored id to the login screen and
                    // returns before the debounce. Logged-in clicks reach the listener only when
                    // FastClick doesn't report a repeat.
                    if(SharedPreferencesUtil.getInstance().getUserid().equals("")){
                        LoginActivity.forwardLogin(mContext);
                        return;
                    }
                    if(!FastClick.isFastClick()){
                        mActionListener.onAddressNavigation(this,listBean);
                    }
                    break;
                case R.id.agent://管家头像
                    if(SharedPreferencesUtil.getInstance().getUserid().equals("")){
                        LoginActivity.forwardLogin(mContext);
                        return;
                    }
                    if(!FastClick.isFastClick()){
                        // The agent id passes through String.valueOf before going to the listener.
                        mActionListener.onAgentAvatarClick(String.valueOf(listBean.getAgentId()));
                    }
                    break;
                case R.id.avatar://用户头像
                    if(SharedPreferencesUtil.getInstance().getUserid().equals("")){
                        LoginActivity.forwardLogin(mContext);
                        return;
                    }
                    if(!FastClick.isFastClick()){
                        mActionListener.onAvatarClick(String.valueOf(listBean.getUserId()));
                    }
                    break;
                case R.id.btn_share://分享按钮
                    if(SharedPreferencesUtil.getInstance().getUserid().equals("")){
                        LoginActivity.forwardLogin(mContext);
                        return;
                    }
                    if(!FastClick.isFastClick()){
                        mActionListener.onShareClick(this,listBean);
                    }
                    break;
                // This share button, shown for agent videos, raises the same onShareClick as
                // btn_share.
                case R.id.btn_agent_service_share://若是管家推荐视频，点击此处即是分享
                    if(SharedPreferencesUtil.getInstance().getUserid().equals("")){
                        LoginActivity.forwardLogin(mContext);
                        return;
                    }
                    if(!FastClick.isFastClick()){
                        mActionListener.onShareClick(this,listBean);
                    }
                    break;

                case R.id.btn_msg:
                    if(SharedPreferencesUtil.getInstance().getUserid().equals("")){
                        LoginActivity.forwardLogin(mContext);
                        return;
                    }
                    if(!FastClick.isFastClick()){
                        // Passes the video owner's user id and nickname so the listener can open a
                        // message to them.
                        mActionListener.onsendmsg(listBean.getUserId(),listBean.getNickname());
                    }
                    break;

            }
        }
    }


    public VideoBean.DataBean.ListBean getListBean() {
        return listBean;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onDestroy() {
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clears images, cancels the animator and destroys the player. Unlike removePlayView, it
        // neither detaches the player nor clears mPlayView.
        if(mAvatar != null) {
            mAvatar.setImageDrawable(null);
        }
        if(mCoverImg != null) {
            mCoverImg.setImageDrawable(null);
        }
        if(mFollowAnimator != null) {
            mFollowAnimator.cancel();
        }
        if(mPlayView != null) {
            mPlayView.destroy();
        }
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener ;

    }

    /**
     * 设置用户数据
     * @param BeanList
     */

    public void setVisibleData(List<VisibleBean.DataBean.ListBean> BeanList){
        // Stores the caller's list, which the adapter then shows.
        visibleBeanList=BeanList;
        // On the first call, this sets up a vertical layout manager, the adapter, the item click
        // handler and the auto-scroll. Later calls only pass the new list to setData.
        if(scrollAdapter==null){
            scrollAdapter=new ScrollAdapter(mContext,visibleBeanList);
            mRlVisible.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));
            mRlVisible.setAdapter(scrollAdapter);
            scrollAdapter.setOnItemClickInterface(new ScrollAdapter.onItemClickInterface() {
                @Override
                public void onItem(int position,String videoId) {

                    // Visitor item clicks go through the same login check and debounce as onClick
                    // before reaching onVisivleNum.
                    if(SharedPreferencesUtil.getInstance().getUserid().equals("")){
                        LoginActivity.forwardLogin(mContext);
                        return;
                    }
                    if(!FastClick.isFastClick()){
                        mActionListener.onVisivleNum(position,videoId);
                    }
                }
            });
            // Auto-scrolling is started only once, when the adapter is first created.
            mRlVisible.start();
        }else {
            scrollAdapter.setData(visibleBeanList);
        }

    }



    /**
     * Callbacks through which the wrap hands user actions on its overlay to the screen that hosts
     * it.
     */
    public interface ActionListener {


        /**
         * Receives the wrap and its bean when the address row is clicked.
         */
        void onAddressNavigation(VideoPlayWrap view,VideoBean.DataBean.ListBean listBean);

        void onAgentAvatarClick(String userId) ;//管家头像点击

        void onAvatarClick(String userId);//用户头像点击

        void onShareClick(VideoPlayWrap view,VideoBean.DataBean.ListBean listBean) ;//分享点击

        void onsendmsg(String userId , String nickname );//发送消息点击

        /**
         * Receives the clicked visitor's position and video id from ScrollAdapter.
         */
        void onVisivleNum(int position,String videoId);

        void onVideoHotEnd(VideoBean.DataBean.ListBean listBean, String key);

    }
}
