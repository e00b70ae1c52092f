/*
 * Shows a three-column grid of items fetched from the agent contact list URL for the agent id
 * stored in shared preferences. When the list is empty, a text view replaces the grid. Each
 * refresh goes through initData(), which posts the id with OkHttpUtil and gets the parsed
 * MeShopBean back in MyHandle as message 1. The handler then replaces mListBean, switches between
 * the grid and the empty view, and notifies the adapter. Refreshes run when the fragment becomes
 * visible, on each FlashContactEvent, and on deletion of a "housevideo" video. EventBus delivery
 * starts in main() and stops in onDestroy().
 */
package com.welvaza.agent.main.me.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.event.VideoDeleteEvent;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.index.event.FlashContactEvent;
import com.welvaza.agent.main.me.adapter.MeShopAdapter;
import com.welvaza.agent.main.me.bean.MeShopBean;
import com.welvaza.agent.utils.DpUtil;
import com.welvaza.agent.utils.ScreenUtil;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeShopFragment extends BaseFragment {

    private RecyclerView mRlShop;
    private MeShopAdapter meShopAdapter;
    /**
     * The handler holds this fragment only through a weak reference, so a reply that comes back
     * after the fragment is gone is dropped instead of keeping the fragment in memory.
     */
    private Handler mHandle = new MyHandle(this);
    private List<VideoBean.DataBean.ListBean> mListBean = new ArrayList<>();
    /**
     * Read once, when the fragment object is built; a user id stored later is not seen by this
     * instance.
     */
    private String agentId = SharedPreferencesUtil.getInstance().getUserid();
    private TextView mNoData;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashFollow(FlashContactEvent flashContactEvent) {
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_shop;

    }

    @Override
    protected void main() {
        mRlShop = mRootView.findViewById(R.id.lr_shop);

        mNoData = mRootView.findViewById(R.id.tv_no_data);
        RelativeLayout.LayoutParams shop_layoutParams = (RelativeLayout.LayoutParams) mNoData.getLayoutParams();
        shop_layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The empty view takes the screen height minus 450 dp; on a 1920 px screen where
        // dp2px(450) gives 1350 px, it is 570 px tall.
        shop_layoutParams.height = ScreenUtil.getInstance().getHeight() - DpUtil.dp2px(450);
        mNoData.setLayoutParams(shop_layoutParams);

        mRlShop.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        meShopAdapter = new MeShopAdapter(getActivity(), mListBean);
        mRlShop.setAdapter(meShopAdapter);

        EventBus.getDefault().register(this);
    }

    public void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("agentId", agentId);
        // The 1 sent with mHandle is the code MyHandle matches in case 1, where msg.obj is cast to
        // MeShopBean, so the bean class here and that cast must agree.
        OkHttpUtil.doPost(getActivity(), HttpUrls.AGENT_CONTACT_LIST.getUrl(), map, MeShopBean.class, mHandle, 1);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDeleteEvent(VideoDeleteEvent videoDeleteEvent) {
        // Only "housevideo" deletions reload this list, while MeWorkFragment reloads on the
        // opposite test, so any delete event matches exactly one of the two fragments.
        if (videoDeleteEvent.getListBean().getVideoType().equals("housevideo")){
            initData();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference = null;

        public MyHandle(Fragment meShopFragment) {
            weakReference = new WeakReference(meShopFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MeShopFragment meShopFragment = (MeShopFragment) weakReference.get();
            if (meShopFragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {

                        MeShopBean meShopBean = (MeShopBean) msg.obj;
                        if (meShopBean.getCode().equals("OK")) {
                            // Clearing first makes each reply replace the list rather than append,
                            // so repeated refreshes add no duplicates.
                            meShopFragment.mListBean.clear();
                            for (int i = 0; i < meShopBean.getData().getList().size(); i++) {
                                meShopFragment.mListBean.add(meShopBean.getData().getList().get(i));

                            }

                            if (meShopFragment.mListBean.size() > 0) {
                                // Before main() has found the grid, this returns with the list
                                // already refilled, leaving views and adapter untouched for this
                                // reply.
                                if (meShopFragment.mRlShop == null) return;
                                meShopFragment.mRlShop.setVisibility(View.VISIBLE);
                                meShopFragment.mNoData.setVisibility(View.GONE);
                            } else {
                                if (meShopFragment.mRlShop == null) return;
                                meShopFragment.mRlShop.setVisibility(View.GONE);
                                meShopFragment.mNoData.setVisibility(View.VISIBLE);
                            }

                            meShopFragment.meShopAdapter.notifidate(meShopFragment.mListBean);

                        } else {
                            // On a code other than "OK", the old list stays on screen and the
                            // server message appears as an error toast.
                            ToastUtil.show(meShopFragment.getActivity(), ToastUtil.ERROR_TOAST, meShopBean.getMesg());
                        }

                    }

                    break;
            }
        }
    }
}
