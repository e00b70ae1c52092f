/*
 * Shows a three-column grid of the videos that the agent video list URL returns for one agent id,
 * with a text view in place of the grid when there are none. The id starts as the stored user id,
 * and loadUserId() can switch it to another user and reload. Each initData() call posts the id
 * through OkHttpUtil; MyHandle receives the MeWorkBean as message 1, replaces mListBean, toggles
 * grid and empty view and notifies the adapter. Reloads also follow visibility to the user, each
 * FlashMeWork event and deletion of any video whose type is not "housevideo".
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
import com.welvaza.agent.event.FlashMeWork;
import com.welvaza.agent.event.VideoDeleteEvent;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.adapter.MeWorkAdapter;
import com.welvaza.agent.main.me.bean.MeWorkBean;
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

/**
 * 作品
 */
public class MeWorkFragment extends BaseFragment {
    private RecyclerView mRlWork;
    private MeWorkAdapter meWorkAdapter;
    private Handler mHandle = new MyHandle(this);
    private List<VideoBean.DataBean.ListBean> mListBean = new ArrayList<>();
    /**
     * Defaults to the logged-in user's id until loadUserId() replaces it, after which every later
     * refresh, including event-driven ones, uses the new id.
     */
    private String agentId = SharedPreferencesUtil.getInstance().getUserid();
    private TextView mNoData;

    @Override
    protected int getLayoutId() {


        return R.layout.fragment_me_work;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDeleteEvent(VideoDeleteEvent videoDeleteEvent) {
        // The negated test is the counterpart of MeShopFragment's, so house videos refresh that
        // grid and every other type refreshes this one.
        if (!videoDeleteEvent.getListBean().getVideoType().equals("housevideo")) {
            initData();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlash(FlashMeWork event) {
        initData();
    }


    @Override
    protected void main() {
        mRlWork = mRootView.findViewById(R.id.lr_work);

        mNoData = mRootView.findViewById(R.id.tv_no_data);
        RelativeLayout.LayoutParams noDataParams = (RelativeLayout.LayoutParams) mNoData.getLayoutParams();
        noDataParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Same sizing as the shop grid: the screen height less 450 dp, so for 1920 px and a 1350
        // px margin the empty view is 570 px tall.
        noDataParams.height = ScreenUtil.getInstance().getHeight() - DpUtil.dp2px(450);
        mNoData.setLayoutParams(noDataParams);

        mRlWork.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        meWorkAdapter = new MeWorkAdapter(getActivity(), mListBean);
        mRlWork.setAdapter(meWorkAdapter);

        // Registering at the end of main() means event-driven reloads begin only after the grid
        // and adapter exist; onDestroy() ends them.
        EventBus.getDefault().register(this);
    }

    /**
     * Assigning before calling initData() is needed because initData() reads agentId; reversing
     * the two lines would fetch the old user's videos.
     */
    public void loadUserId(String userId){
        this.agentId = userId;
        initData();
    }

    public void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("agentId", agentId);
        // The trailing 1 is the code MyHandle's case 1 expects, and that case casts msg.obj to
        // MeWorkBean.
        OkHttpUtil.doPost(getActivity(), HttpUrls.AGENT_VIDEO_LIST.getUrl(), map, MeWorkBean.class, mHandle, 1);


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

        public MyHandle(Fragment fragment) {
            weakReference = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MeWorkFragment fragment = (MeWorkFragment) weakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {

                        MeWorkBean meWorkBean = (MeWorkBean) msg.obj;
                        if (meWorkBean.getCode().equals("OK")) {
                            // Clearing before the copy loop makes each reply replace the previous
                            // videos instead of adding to them.
                            fragment.mListBean.clear();
                            for (int i = 0; i < meWorkBean.getData().getList().size(); i++) {
                                fragment.mListBean.add(meWorkBean.getData().getList().get(i));

                            }

                            if (fragment.mListBean.size() > 0) {
                                if (fragment.mRlWork == null) return;
                                fragment.mRlWork.setVisibility(View.VISIBLE);
                                fragment.mNoData.setVisibility(View.GONE);
                            } else {
                                // If the grid reference is still null, the list is already
                                // refilled, but views and adapter are not updated for this reply.
                                if (fragment.mRlWork == null) return;

                                fragment.mRlWork.setVisibility(View.GONE);
                                fragment.mNoData.setVisibility(View.VISIBLE);
                            }

                            // Reached for empty results too, so a reply with no videos also
                            // removes the ones the adapter showed before.
                            fragment.meWorkAdapter.notifidate(fragment.mListBean);

                        } else {
                            // A code other than "OK" leaves the old list in place and shows the
                            // server message as an error toast.
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, meWorkBean.getMesg());
                        }

                    }

                    break;
            }
        }
    }
}
