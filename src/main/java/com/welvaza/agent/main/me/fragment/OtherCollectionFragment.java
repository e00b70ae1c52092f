/*
 * Shows in a three-column grid the collection list that the server returns for a user id, with a
 * text view shown instead when it is empty. Unlike the two other fragments, it registers for no
 * events and does not reload on visibility. A request is sent only when loadVideo() or initData()
 * is called. The reply comes back to MyHandle as a MeCollectionBean, whose data is the item list
 * itself. If main() has not yet run, the handler only stores the items.
 */
package com.welvaza.agent.main.me.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.adapter.OtherCollectionItemAdapter;
import com.welvaza.agent.main.me.bean.MeCollectionBean;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherCollectionFragment extends BaseFragment {
    private List<VideoBean.DataBean.ListBean> mList = new ArrayList<VideoBean.DataBean.ListBean>();
    private RecyclerView mLrMeCollection;
    private OtherCollectionItemAdapter adapter;
    /**
     * Defaults to the logged-in user's id; loadVideo() replaces it so the grid can show another
     * user's collection.
     */
    private String userId = SharedPreferencesUtil.getInstance().getUserid();
    private TextView mNodata;
    private Handler mHandle = new OtherCollectionFragment.MyHandle(this);

    /**
     * These overrides only call super, so resuming or becoming visible does not fetch anything;
     * the list changes only through loadVideo() or initData().
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public void initData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        // The id goes out under the key "userId", and the trailing 1 is the code MyHandle handles
        // in case 1, where msg.obj is cast to MeCollectionBean.
        OkHttpUtil.doPost(getActivity(), HttpUrls.MY_COLLECTION.getUrl(), params, MeCollectionBean.class, mHandle, 1);

    }

    @Override
    protected void main() {
        mNodata = mRootView.findViewById(R.id.tv_no_data);

        mLrMeCollection = mRootView.findViewById(R.id.lr_me_collection);
        mLrMeCollection.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new OtherCollectionItemAdapter(getActivity(), mList);
        mLrMeCollection.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * userId must be set before initData() runs, since initData() reads the field; a call before
     * main() still fetches, and the handler keeps the result.
     */
    public void loadVideo(String userId) {
        this.userId = userId;
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_collection;
    }

    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference = null;

        public MyHandle(Fragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OtherCollectionFragment collectionFragment = (OtherCollectionFragment) weakReference.get();
            if (collectionFragment == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        MeCollectionBean meCollectionBean = (MeCollectionBean) msg.obj;
                        if (meCollectionBean.getCode().equals("OK")) {
                            // Clearing first means each reply replaces the earlier collection
                            // rather than extending it.
                            collectionFragment.mList.clear();

                            // Before main() has run the list is only kept: main() shows it.
                            if (collectionFragment.mNodata == null) { collectionFragment.mList.addAll(meCollectionBean.getData()); return; }
                            // When the reply has items, the empty view is hidden and the items are
                            // copied one by one before the adapter is notified through notifidate.
                            if (meCollectionBean.getData().size() > 0) {
                                collectionFragment.mNodata.setVisibility(View.GONE);
                                collectionFragment.mLrMeCollection.setVisibility(View.VISIBLE);
                                for (int i = 0; i < meCollectionBean.getData().size(); i++) {
                                    collectionFragment.mList.add(meCollectionBean.getData().get(i));
                                }

                                collectionFragment.adapter.notifidate(collectionFragment.mList);

                            } else {
                                collectionFragment.mNodata.setVisibility(View.VISIBLE);
                                collectionFragment.mLrMeCollection.setVisibility(View.GONE);
                            }
                        } else {
                            // A code other than "OK" shows the server message as an error toast,
                            // while the list has already been emptied by the clear above.
                            ToastUtil.show(collectionFragment.getActivity(), ToastUtil.ERROR_TOAST, meCollectionBean.getMesg());
                        }

                    }

                    break;

            }
        }
    }
}
