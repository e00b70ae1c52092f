/*
 * Shows a paged list of pending lease videos and lets the agent claim one, with a list of recent
 * lease videos shown when nothing is pending. The same MyHandle receives all three kinds of reply.
 * Page results come in as message 1, claim results as message 2 and the recent list as message 3.
 * The refresh and load-more listeners change page and then call initData, and the handler reads
 * page again to decide whether to replace or append. An empty page result hides the main list and
 * calls initRecently, whose reply either fills the recent list or shows the no-data text.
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
import com.welvaza.agent.main.index.adpter.LeaseAdapter;
import com.welvaza.agent.main.index.adpter.LeaseRecentleyAdapter;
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

public class LeaseFragment extends BaseFragment implements View.OnClickListener {
    private LRecyclerView mLeaseRecycleview;
    private LeaseAdapter leaseAdapter;
    private LRecyclerViewAdapter adapter;

    /**
     * Holds every page loaded since the last page-0 reply, and the same list is handed to
     * leaseAdapter. It is cleared only when a page-0 reply arrives, so load-more replies append to
     * it.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mList = new ArrayList<>();
    /**
     * Holds the recent lease videos shown when the main list is empty, and it is refilled from
     * scratch on every message-3 reply.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mRecentlyList = new ArrayList<>();

    /**
     * Footer of the main list, shown only when the last page reply held fewer items than the
     * server's page size.
     */
    private View footView;
    /**
     * Zero-based page sent with each list request. Refresh resets it to 0 and load-more adds one
     * before the request goes out.
     */
    public int page = 0;

    //私有Handler方法，防止OOM
    private Handler mHandle = new MyHandle(this);
    private TextView mTvNoData;
    private LRecyclerView mRecentlyRecycleview;
    private LRecyclerViewAdapter recentlyAdapter;
    /**
     * Adapter position of the item the agent last tapped to claim. It is read back when the
     * message-2 reply arrives, so if two taps happen before their replies, only the later position
     * is kept.
     */
    private int robPositon = 0;
    private LinearLayout mLlRecentlyLease;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lease;
    }

    @Override
    protected void main() {
        mLeaseRecycleview = mRootView.findViewById(R.id.lr_lease);
        footView = View.inflate(getActivity(), R.layout.index_foot_view, null);
        footView.setVisibility(View.GONE);
        mTvNoData = mRootView.findViewById(R.id.tv_no_data);
        mRecentlyRecycleview = mRootView.findViewById(R.id.lr_recently_lease);
        mLlRecentlyLease = mRootView.findViewById(R.id.ll_recently_lease);

        // A grid with span count 1 lays items out as a single column.
        mLeaseRecycleview.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        leaseAdapter = new LeaseAdapter(getActivity(), mList);
        leaseAdapter.setPage(page);
        leaseAdapter.setRobinterface(new Robinterface() {
            @Override
            public void robPosition(int position, VideoBean.DataBean.ListBean listBean) {
                // Reads the stored state id. The values "-2" and "-1" each open a dialog whose
                // confirm starts a different activity, and "0" only shows a toast. Any other value
                // sends the claim request.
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
                    // The position is stored here because the claim reply carries only a
                    // ContactBean, not the row it was for.
                    robPositon = position;
                    contactVideo(listBean.getVideoId());
                }

            }
        });
        // Wraps leaseAdapter so the footer can be added below the rows. Data changes are therefore
        // notified on this wrapper, not on leaseAdapter.
        adapter = new LRecyclerViewAdapter(leaseAdapter);
        adapter.addFooterView(footView);
        mLeaseRecycleview.setAdapter(adapter);


        //刷新
        mLeaseRecycleview.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts over from the first page, so the reply replaces the
                // list instead of appending.
                page = 0;
                initData();
            }
        });
        //加载
        mLeaseRecycleview.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request, so the handler sees a nonzero page and
                // appends.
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
        // Posts the claim request, and its reply is handled under message 2.
        OkHttpUtil.doPost(getActivity(), HttpUrls.VIDEO_CONTACT.getUrl1(), mHashMap, ContactBean.class, mHandle, 2);
    }

    /**
     * 网络请求
     */
    public void initData() {
        // Builds the filter from app-wide state. A chosen city sends only cityId. Otherwise
        // areaCurPositon -1 sends distance, plus lat and lng when lat is not "". Any other
        // position sends regionId, and only if mRegionDistanceId is non-empty.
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
                // When areaCurPositon is, say, 2 and mRegionDistanceId is "", no location key is
                // sent at all, only page and type.
                mHashMap.put("regionId", MyApplication.mRegionDistanceId);
            }
        }

        mHashMap.put("page", String.valueOf(page));
        mHashMap.put("type", "lease");
        // Its reply is handled under message 1.
        OkHttpUtil.doPost(getActivity(), HttpUrls.HOUSE_VIDEO_PENDING.getUrl1(), mHashMap, VideoBean.class, mHandle, 1);
    }

    /**
     * Asks for lease videos of the given city ordered by connectTime, without paging. It is called
     * only from the handler when a page result leaves the main list empty.
     */
    public void initRecently(String cityId) {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("cityId", cityId);
        mHashMap.put("type", "lease");
        mHashMap.put("orderBy", "connectTime");

        OkHttpUtil.doPost(getActivity(), HttpUrls.SEARCH_VIDEOLIST.getUrl(), mHashMap, VideoBean.class, mHandle, 3);
    }

    /**
     * Builds a fresh adapter and refresh listener on every call. Load-more is switched off, so
     * this list is never paged.
     */
    public void setRecentlyAdapter() {
        mRecentlyRecycleview.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recentlyAdapter = new LRecyclerViewAdapter(new LeaseRecentleyAdapter(getActivity(), mRecentlyList));
        mRecentlyRecycleview.setAdapter(recentlyAdapter);
        //刷新
        mRecentlyRecycleview.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing the recent list reloads the main list with the current page value
                // rather than reloading itself.
                initData();
            }
        });
        //加载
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

            // The handler holds the fragment only weakly, so a reply arriving after the fragment
            // is gone, or detached with no activity, is dropped.
            LeaseFragment mFragment = (LeaseFragment) weakReference.get();
            if (mFragment == null || mFragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        bean = (VideoBean) msg.obj;
                        // A reply that arrives before the views are bound is ignored.
                        if (mFragment.mLeaseRecycleview == null) {
                            return;
                        }
                        // Both lists end their refresh indicator, because a pull on either one can
                        // lead to this request.
                        mFragment.mLeaseRecycleview.refreshComplete(1);
                        mFragment.mRecentlyRecycleview.refreshComplete(1);
                        if (bean.getCode().equals("OK")) {

                            // Page 0 replaces the list. For example, a page-2 reply of 10 items
                            // turns 20 loaded rows into 30.
                            if (mFragment.page == 0) {
                                mFragment.mList.clear();
                            }

                            for (int i = 0; i < bean.getData().getList().size(); i++) {
                                mFragment.mList.add(bean.getData().getList().get(i));
                            }
                            Log.e("length", "" + bean.getData().getList());
                            mFragment.leaseAdapter.setData(mFragment.mList);
                            mFragment.adapter.notifyDataSetChanged();
                            // The page size comes as a string. With size "10" and 4 items
                            // returned, load-more stops and the footer shows. With 10 items,
                            // load-more stays on and the footer hides.
                            if (bean.getData().getList().size() < Integer.parseInt(bean.getData().getSize())) {
                                mFragment.mLeaseRecycleview.setNoMore(true);
                                mFragment.footView.setVisibility(View.VISIBLE);
                            } else {
                                mFragment.mLeaseRecycleview.setNoMore(false);
                                mFragment.footView.setVisibility(View.GONE);
                            }
                            // Only the accumulated list is tested, so an empty later page keeps
                            // the rows already shown.
                            if (mFragment.mList.size() == 0) {
                                mFragment.mLeaseRecycleview.setVisibility(View.GONE);
                                mFragment.footView.setVisibility(View.GONE);
                                // The city id for the fallback request comes from the extm part of
                                // this same reply.
                                mFragment.initRecently(bean.getData().getExtm().getCityId());
                            } else {
                                // A non-empty result brings the main list back after an empty one.
                                mFragment.mLeaseRecycleview.setVisibility(View.VISIBLE);
                                mFragment.mLlRecentlyLease.setVisibility(View.GONE);
                                mFragment.mTvNoData.setVisibility(View.GONE);
                            }
                        } else {

                            // Any code other than "OK" shows the server message and leaves the
                            // list unchanged.
                            ToastUtil.show(mFragment.getActivity(), ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        ContactBean mContactBean = (ContactBean) msg.obj;
                        if (mContactBean.getCode().equals("OK")) {
                            // Passes the position stored when the item was tapped to the adapter.
                            mFragment.leaseAdapter.remotePosition(mFragment.robPositon);
                            ToastUtil.show(mFragment.getActivity(), ToastUtil.SUCCESS_TOAST, "抢单成功");
                            // Broadcasts FlashContactEvent on the default EventBus so that any
                            // subscriber can react to the successful claim.
                            EventBus.getDefault().post(new FlashContactEvent());
                        } else {
                            ToastUtil.show(mFragment.getActivity(), ToastUtil.ERROR_TOAST, mContactBean.getMesg());
                        }
                    }
                    break;
                case 3:
                    if (msg.obj != null) {
                        bean = (VideoBean) msg.obj;
                        mFragment.mLeaseRecycleview.refreshComplete(1);
                        mFragment.mRecentlyRecycleview.refreshComplete(1);

                        // Cleared before the code check, so a failed reply also empties the recent
                        // list.
                        mFragment.mRecentlyList.clear();
                        if (bean.getCode().equals("OK")) {


                            for (int i = 0; i < bean.getData().getList().size(); i++) {
                                mFragment.mRecentlyList.add(bean.getData().getList().get(i));
                                // Runs once per item, so with 3 items the adapter is built three
                                // times. With no items it is not built at all.
                                mFragment.setRecentlyAdapter();
                            }
                            // Exactly one of the recent block and the no-data text is visible
                            // after this reply.
                            if (mFragment.mRecentlyList.size() == 0) {
                                mFragment.mLlRecentlyLease.setVisibility(View.GONE);
                                mFragment.mTvNoData.setVisibility(View.VISIBLE);
                            } else {
                                mFragment.mLlRecentlyLease.setVisibility(View.VISIBLE);
                                mFragment.mTvNoData.setVisibility(View.GONE);
                            }

                        } else {
                            ToastUtil.show(mFragment.getActivity(), ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;

            }
        }
    }

}
