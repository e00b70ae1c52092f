/*
 * Shows a paged list of pending sale videos and lets the agent claim one, with a list of recent
 * sale videos shown when nothing is pending. A single MyHandle takes every reply. Message 1
 * carries a list page, message 2 a claim result and message 3 the recent list. The refresh and
 * load-more listeners set page and call initData, and the handler uses page to replace or append
 * and passes it on to saleAdapter. When the accumulated list is empty, initRecently is called with
 * the reply's city id, and its reply shows either the recent block or the no-data text.
 */
package com.welvaza.agent.main.index.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.AgentAuthenticationActivity;
import com.welvaza.agent.activity.AgentExamineFailtureActivity;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.index.adpter.SaleAdapter;
import com.welvaza.agent.main.index.adpter.SaleRecentlyAdapter;
import com.welvaza.agent.main.index.bean.ContactBean;
import com.welvaza.agent.main.index.event.FlashContactEvent;
import com.welvaza.agent.main.index.inter.Robinterface;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SaleFragment extends BaseFragment implements View.OnClickListener {
    private LRecyclerView mSaleRecycleview;
    private SaleAdapter saleAdapter;
    private LRecyclerViewAdapter adapter;

    /**
     * Accumulates all pages since the last page-0 reply. It is shared with saleAdapter and also
     * handed to it again through setData.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mList = new ArrayList<>();
    /**
     * Recent sale videos for the empty-list case, cleared on every message-3 reply.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mRecentlyList = new ArrayList<>();

    /**
     * Footer added to the main list, made visible only when a page came back shorter than the
     * server's page size.
     */
    private View footView;
    /**
     * Zero-based page index. It is reset to 0 by refresh and raised by one before each load-more
     * request.
     */
    public int page = 0;

    //私有Handler方法，防止OOM
    private Handler mHandle = new MyHandle(this);
    private TextView mTvNoData;
    private LRecyclerView mRecentlyRecycleview;
    private LRecyclerViewAdapter recentlyAdapter;
    /**
     * Row position saved on the last claim tap and used when the claim reply arrives. A second tap
     * before the reply overwrites it.
     */
    private int robPositon = 0;
    /**
     * Written from each message-1 reply, whatever its code, and not read anywhere in this class.
     */
    private String cityId = "";
    private LinearLayout mLlRecentlySale;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale;
    }

    @Override
    protected void main() {
        mSaleRecycleview = mRootView.findViewById(R.id.lr_sale);
        mRecentlyRecycleview = mRootView.findViewById(R.id.lr_recently_sale);
        footView = View.inflate(getActivity(), R.layout.index_foot_view, null);
        footView.setVisibility(View.GONE);
        mLlRecentlySale = mRootView.findViewById(R.id.ll_recently_sale);

        mSaleRecycleview.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        saleAdapter = new SaleAdapter(getActivity(), mList);
        adapter = new LRecyclerViewAdapter(saleAdapter);
        // The footer goes on the wrapping adapter, which is why the handler notifies adapter and
        // not saleAdapter.
        adapter.addFooterView(footView);
        mSaleRecycleview.setAdapter(adapter);
        mTvNoData = mRootView.findViewById(R.id.tv_no_data);
        saleAdapter.setRobinterface(new Robinterface() {
            @Override
            public void robPosition(int position, VideoBean.DataBean.ListBean listBean) {

                // Gates the claim on the stored state id. "-2" and "-1" open dialogs that lead to
                // different activities, "0" shows a toast, and any other value sends the request.
                if (SharedPreferencesUtil.getInstance().getStateId().equals("-2")) {
                    DialogUitl.authenticationDialog(getActivity(), "您的公司信息未完善", new DialogUitl.chooseModify() {
                        @Override
                        public void confirm() {
                            getActivity().startActivity(new Intent(getActivity(), AgentAuthenticationActivity.class));
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else if (SharedPreferencesUtil.getInstance().getStateId().equals("0")) {
                    ToastUtil.show(getActivity(), ToastUtil.NORMAL_TOAST_WITHOUTICON, "您的公司信息正在认证中");
                } else if (SharedPreferencesUtil.getInstance().getStateId().equals("-1")) {

                    DialogUitl.authenticationDialog(getActivity(), "您的公司信息未完善", new DialogUitl.chooseModify() {
                        @Override
                        public void confirm() {
                            getActivity().startActivity(new Intent(getActivity(), AgentExamineFailtureActivity.class));
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {
                    // Kept on the fragment because the claim reply does not say which row it was
                    // for.
                    robPositon = position;
                    contactVideo(listBean.getVideoId());
                }


            }
        });

        //刷新
        mSaleRecycleview.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again at page 0 makes the handler clear the list before adding the
                // reply.
                page = 0;
                initData();
            }
        });
        //加载
        mSaleRecycleview.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request goes out, so the handler appends the reply rather
                // than replacing.
                page++;
                initData();
            }
        });
        // Loads as soon as the view exists: a reply that came before it (tab hidden) was dropped.
        initData();


    }

    public void contactVideo(String videoId) {

        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("videoId", videoId);
        // The claim reply is handled under message 2.
        OkHttpUtil.doPost(getActivity(), HttpUrls.VIDEO_CONTACT.getUrl1(), mHashMap, ContactBean.class, mHandle, 2);
    }

    /**
     * 网络请求
     */
    public void initData() {
        // Location filter order: a chosen city wins and sends cityId. Otherwise areaCurPositon -1
        // means distance mode, with lat and lng added unless lat is "". Any other position sends
        // regionId when mRegionDistanceId is not empty.
        HashMap<String, String> mHashMap = new HashMap<>();
        if (MyApplication.isChooseCity) {
            mHashMap.put("cityId", SharedPreferencesUtil.getInstance().getCityId());
        } else {
            if (MyApplication.areaCurPositon == -1) {
                mHashMap.put("distance", MyApplication.mRegionDistanceId);
                if (!"".equals(MyApplication.lat)) {
                    mHashMap.put("lat", String.valueOf(MyApplication.lat));
                    mHashMap.put("lng", String.valueOf(MyApplication.lng));
                }
            } else if (!MyApplication.mRegionDistanceId.equals("")) {
                mHashMap.put("regionId", MyApplication.mRegionDistanceId);
            }
        }
        mHashMap.put("page", String.valueOf(page));
        mHashMap.put("type", "sale");
        // The reply is handled under message 1.
        OkHttpUtil.doPost(getActivity(), HttpUrls.HOUSE_VIDEO_PENDING.getUrl1(), mHashMap, VideoBean.class, mHandle, 1);
    }

    /**
     * Requests sale videos of one city ordered by connectTime, without a page key. It is used only
     * as the fallback when the main list is empty.
     */
    public void initRecently(String cityId) {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("cityId", cityId);
        mHashMap.put("type", "sale");
        mHashMap.put("orderBy", "connectTime");

        OkHttpUtil.doPost(getActivity(), HttpUrls.SEARCH_VIDEOLIST.getUrl(), mHashMap, VideoBean.class, mHandle, 3);
    }


    /**
     * Called only when the recent list has items. It replaces adapter and listener each time, and
     * load-more stays off. It has no footer: footView already sits in the main list.
     */
    public void setRecentlyAdapter() {
        mRecentlyRecycleview.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recentlyAdapter = new LRecyclerViewAdapter(new SaleRecentlyAdapter(getActivity(), mRecentlyList));
        mRecentlyRecycleview.setAdapter(recentlyAdapter);
        //刷新
        mRecentlyRecycleview.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull on the recent list reloads the main list with whatever page is current.
                initData();

            }
        });

        mRecentlyRecycleview.setLoadMoreEnabled(false);
    }

    @Override
    public void onClick(View view) {

    }

    //私有Handler方法，防止OOM
    private static class MyHandle extends Handler {
        //创建一个弱引用
        private WeakReference<Fragment> weakReference = null;

        //创建一个构造器
        public MyHandle(Fragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //引用接口对象
            VideoBean bean;

            // The weak reference lets the fragment be collected while a request is pending. A
            // collected or detached fragment makes the reply a no-op.
            SaleFragment mFagment = (SaleFragment) weakReference.get();
            if (mFagment == null || mFagment.getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        bean = (VideoBean) msg.obj;
                        // Drops a list reply that comes before the main list view is bound.
                        if (mFagment.mSaleRecycleview == null) {
                            return;
                        }
                        // Either list's pull can lead here, so both refresh indicators are
                        // stopped.
                        mFagment.mSaleRecycleview.refreshComplete(1);
                        mFagment.mRecentlyRecycleview.refreshComplete(1);

                        // Read before the code check, so a reply with an error code still must
                        // carry data and extm.
                        mFagment.cityId = bean.getData().getExtm().getCityId();
                        if (bean.getCode().equals("OK")) {

                            // A page-0 reply replaces the rows, while any later page appends, for
                            // example 10 new rows onto 10 giving 20.
                            if (mFagment.page == 0) {
                                mFagment.mList.clear();
                            }

                            for (int i = 0; i < bean.getData().getList().size(); i++) {
                                mFagment.mList.add(bean.getData().getList().get(i));
                            }
                            Log.e("length", "" + bean.getData().getList());

                            // The adapter is told the page of each reply before it gets the data.
                            mFagment.saleAdapter.setPage(mFagment.page);
                            mFagment.saleAdapter.setData(mFagment.mList);

                            mFagment.adapter.notifyDataSetChanged();
                            // getSize is parsed as an int. Size "10" with 7 items returned turns
                            // load-more off and shows the footer, while 10 items keeps load-more
                            // on.
                            if (bean.getData().getList().size() < Integer.parseInt(bean.getData().getSize())) {
                                mFagment.mSaleRecycleview.setNoMore(true);
                                mFagment.footView.setVisibility(View.VISIBLE);
                            } else {
                                mFagment.mSaleRecycleview.setNoMore(false);
                                mFagment.footView.setVisibility(View.GONE);
                            }
                            // Tests the whole accumulated list, so only an empty first result, or
                            // an empty list after refresh, switches to the fallback.
                            if (mFagment.mList.size() == 0) {
                                mFagment.mSaleRecycleview.setVisibility(View.GONE);
                                mFagment.footView.setVisibility(View.GONE);
                                // Uses the city id from this reply's extm for the recent-list
                                // request.
                                mFagment.initRecently(bean.getData().getExtm().getCityId());
                            } else {
                                // A non-empty result brings the main list back after an empty one.
                                mFagment.mSaleRecycleview.setVisibility(View.VISIBLE);
                                mFagment.mLlRecentlySale.setVisibility(View.GONE);
                                mFagment.mTvNoData.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-"OK" code shows the server message and keeps the current rows.
                            ToastUtil.show(mFagment.getActivity(), ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        ContactBean mContactBean = (ContactBean) msg.obj;
                        if (mContactBean.getCode().equals("OK")) {
                            // Hands the saved row position to the adapter once the server has
                            // accepted the claim.
                            mFagment.saleAdapter.robNotifity(mFagment.robPositon);
                            ToastUtil.show(mFagment.getActivity(), ToastUtil.SUCCESS_TOAST, "抢单成功");
                            // Posts FlashContactEvent on the default EventBus so that subscribers
                            // elsewhere can act on the claim.
                            EventBus.getDefault().post(new FlashContactEvent());
                        } else {
                            ToastUtil.show(mFagment.getActivity(), ToastUtil.ERROR_TOAST, mContactBean.getMesg());
                        }
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        bean = (VideoBean) msg.obj;
                        mFagment.mSaleRecycleview.refreshComplete(1);
                        mFagment.mRecentlyRecycleview.refreshComplete(1);
                        // Emptied before the code check, so an error reply also leaves the recent
                        // list empty.
                        mFagment.mRecentlyList.clear();

                        if (bean.getCode().equals("OK")) {


                            for (int i = 0; i < bean.getData().getList().size(); i++) {
                                mFagment.mRecentlyList.add(bean.getData().getList().get(i));
                            }

                            // After this reply, either the no-data text or the recent block is
                            // visible, never both.
                            if (mFagment.mRecentlyList.size() == 0) {
                                mFagment.mLlRecentlySale.setVisibility(View.GONE);
                                mFagment.mTvNoData.setVisibility(View.VISIBLE);

                            } else {
                                mFagment.mLlRecentlySale.setVisibility(View.VISIBLE);
                                mFagment.mTvNoData.setVisibility(View.GONE);

                                // The adapter is rebuilt once per non-empty reply, after all items
                                // are added.
                                mFagment.setRecentlyAdapter();
                            }

                        } else {
                            ToastUtil.show(mFagment.getActivity(), ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;

            }
        }
    }

}
