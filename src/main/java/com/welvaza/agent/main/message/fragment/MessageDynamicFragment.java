/*
 * Shows a paged list of items fetched from the OWER_MOMENT endpoint in an LRecyclerView, and opens
 * a share dialog when an item is tapped. main() builds the views and listeners. initData() posts
 * the current page number through OkHttpUtil. MyHandle treats a what-1 message as the parsed
 * OwnerBean and writes it into mList, which the adapter reads. Every load (first load,
 * pull-to-refresh and load-more) happens only when the stored state id equals "1".
 */
package com.welvaza.agent.main.message.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.fragment.VideoShareFragment;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.inter.OnItemClickListener;
import com.welvaza.agent.main.message.adapter.MessageDydamicAdapter;
import com.welvaza.agent.main.message.bean.OwnerBean;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageDynamicFragment extends BaseFragment {
    private LRecyclerView mRlOwner;
    private MessageDydamicAdapter mDydamicAdapter;
    private LRecyclerViewAdapter adapter;
    private FragmentManager mFragmentManager;
    private View footView;
    private VideoShareFragment mShareFragment;
    /**
     * The same list instance is handed to MessageDydamicAdapter, so the handler mutates it in
     * place and then notifies the wrapper adapter; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<VideoBean.DataBean.ListBean> mList;

    /**
     * Created during field initialisation, so the Handler binds to the looper of the thread that
     * constructs the fragment; it holds the fragment only weakly, so a pending response does not
     * keep it alive.
     */
    private Handler mHandle = new MyHandle(this);
    /**
     * Zero-based page index: 0 means the response replaces the list, and any higher value appends
     * to it.
     */
    private int page = 0;
    private TextView mNoData;

    @Override
    protected void main() {
        mList = new ArrayList<>();
        mFragmentManager = getChildFragmentManager();
        mRlOwner = mRootView.findViewById(R.id.lr_owner);
        // The footer stays hidden until the handler sees a response with fewer items than the
        // reported size.
        footView = View.inflate(getActivity(), R.layout.follow_foot_view, null);
        footView.setVisibility(View.GONE);
        mRlOwner.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        mDydamicAdapter = new MessageDydamicAdapter(getActivity(), mList);
        adapter = new LRecyclerViewAdapter(mDydamicAdapter);
        // The footer is attached to the LRecyclerViewAdapter wrapper, not to the inner adapter, so
        // it is not part of mList.
        adapter.addFooterView(footView);
        mDydamicAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object videoBean, int position) {
                // The tapped item arrives as Object and is put in the bundle through a
                // Serializable cast, which throws ClassCastException if the item type is not
                // Serializable.
                mShareFragment = new VideoShareFragment();
                Bundle bundle = new Bundle();
                bundle.putString("owner", "1");
                bundle.putSerializable("videoBean", (Serializable) videoBean);
                mShareFragment.setArguments(bundle);
                mShareFragment.setActionListener(new VideoShareFragment.ActionListener() {
                    @Override
                    public void onShareSuccess() {
                    }
                });
                if (!mShareFragment.isAdded()) {
                    mShareFragment.show(mFragmentManager, "VideoShareFragment");
                }

            }
        });
        mRlOwner.setAdapter(adapter);
        mRlOwner.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page so that the response clears the
                // old rows.
                page = 0;
                if (SharedPreferencesUtil.getInstance().getStateId().equals("1")) {
                    initData();
                } else {
                    // Without the state check passing, no request is made, so the spinner must be
                    // ended here or the pull would never finish.
                    mRlOwner.refreshComplete(1);
                }
            }
        });
        mRlOwner.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request so that initData() sends the next index.
                page++;
                if (SharedPreferencesUtil.getInstance().getStateId().equals("1")) {
                    initData();
                } else {
                    mRlOwner.setNoMore(true);
                }
            }
        });
        mNoData = mRootView.findViewById(R.id.tv_no_data);
        // Initial load of page 0, under the same state condition as refresh and load-more.
        if (SharedPreferencesUtil.getInstance().getStateId().equals("1")) {
            initData();
        }
    }

    /**
     * Sends only the current page field as a form parameter; the answer arrives later in MyHandle,
     * so callers must set page before calling.
     */
    public void initData() {
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("page", String.valueOf(page));
        OkHttpUtil.doPost(getActivity(), HttpUrls.OWER_MOMENT.getUrl1(), mMap, OwnerBean.class, mHandle, 1);


    }


    /**
     * Receives network results on the handler's looper and applies them to the fragment, if it is
     * still reachable.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference = null;

        public MyHandle(Fragment fragment) {
            super();
            weakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null means the fragment has been garbage-collected, and the result is dropped.
            MessageDynamicFragment fragment = (MessageDynamicFragment) weakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        OwnerBean ownerBean = (OwnerBean) msg.obj;
                        // The view hierarchy has not been built, so there is nothing to update.
                        if (fragment.mRlOwner == null) {
                            return;
                        }
                        // Ends the refresh or load-more indicator before the data is applied.
                        fragment.mRlOwner.refreshComplete(1);
                        if (ownerBean.getCode().equals("OK")) {
                            // On page 0 the old rows are cleared so that a refresh replaces them
                            // instead of duplicating them.
                            if (fragment.page == 0) {
                                fragment.mList.clear();
                            }
                            for (int i = 0; i < ownerBean.getData().getList().size(); i++) {
                                fragment.mList.add(ownerBean.getData().getList().get(i));

                            }

                            fragment.adapter.notifyDataSetChanged();


                            // Example: size 10 with 10 items returned means another page may
                            // exist, so the footer is hidden and loading stays enabled; with 4
                            // items returned, load-more is turned off and the footer is shown.
                            if ((ownerBean.getData().getList().size()) >= ownerBean.getData().getSize()) {
                                fragment.footView.setVisibility(View.GONE);
                                fragment.mRlOwner.setNoMore(false);
                            } else {
                                fragment.mRlOwner.setNoMore(true);
                                fragment.footView.setVisibility(View.VISIBLE);


                            }
                            // An empty list overrides the footer choice above and shows the
                            // no-data text instead.
                            if (fragment.mList.size() == 0) {
                                fragment.footView.setVisibility(View.GONE);
                                fragment.mNoData.setVisibility(View.VISIBLE);


                            } else {
                                fragment.mNoData.setVisibility(View.GONE);
                            }
                        } else {
                            // For a non-OK code, mList is left unchanged, the server message is
                            // shown as an error toast, and the no-data label is revealed.
                            fragment.mRlOwner.refreshComplete(1);
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, ownerBean.getMesg());
                            fragment.mNoData.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_dynamic;
    }
}
