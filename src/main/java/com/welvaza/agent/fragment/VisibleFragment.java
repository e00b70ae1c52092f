/*
 * Shows, in a bottom-sheet dialog, a paged list of the viewers of one video, identified by the
 * "videoId" argument, and loads more as the user scrolls. onActivityCreated sets up the
 * LRecyclerView with a single-column grid, a hidden footer and a load-more listener, then requests
 * page 0. visiblepeople posts the video id and the page, and MyHandle merges each answer into
 * listBeans. The page field is shared: the load-more listener increments it, and the handler
 * clears the list and scrolls to the "videoPosition" argument only when it is 0. Tapping an item's
 * message action closes the sheet and opens a one-to-one chat.
 */
package com.welvaza.agent.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.welvaza.agent.R;
import com.welvaza.agent.adapter.FragmentVisibleAdapter;
import com.welvaza.agent.bean.VisibleBean;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.message.activity.ChatActivity;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VisibleFragment extends DialogFragment {
    /**
     * Weakly bound to the fragment, so late list answers for a closed sheet are dropped.
     */
    private Handler mHandle = new MyHandle(VisibleFragment.this);
    private Context mContext;
    private View mRootView;
    private Dialog mRootDialog;
    private LRecyclerView mLrVisible;
    private FragmentVisibleAdapter fragmentVisibleAdapter;
    /**
     * The same list object is given to FragmentVisibleAdapter, so the handler changes it in place
     * and then notifies the wrapping adapter.
     */
    private List<VisibleBean.DataBean.ListBean> listBeans = new ArrayList<>();
    /**
     * Page number starting at 0; the handler treats page 0 as a fresh load.
     */
    private int page = 0;
    private LRecyclerViewAdapter adapter;
    private TextView mNoData;
    private String videoId = "";
    private View footView;
    /**
     * Item index that the list scrolls to after the first page arrives.
     */
    private int position = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_visible, null);
        mRootDialog = new Dialog(mContext, R.style.dialog2);
        mRootDialog.setContentView(mRootView);
        mRootDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mRootDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.bottomToTopAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        return mRootDialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        videoId = getArguments().getString("videoId");
        position = getArguments().getInt("videoPosition");
        // Reset so that the first answer clears any earlier content and triggers the scroll.
        page = 0;
        mLrVisible = mRootView.findViewById(R.id.lv_visioble);
        mNoData = mRootView.findViewById(R.id.tv_no_data);
        // A grid with one span lays the items out as a plain vertical list.
        mLrVisible.setLayoutManager(new GridLayoutManager(mContext, 1));
        fragmentVisibleAdapter = new FragmentVisibleAdapter(mContext, listBeans);
        // The footer stays hidden until the handler finds that the last page has arrived.
        footView = View.inflate(getActivity(), R.layout.visible_foot_view, null);
        footView.setVisibility(View.GONE);
        // The wrapper adds footer support, which is why the handler notifies adapter and not
        // fragmentVisibleAdapter.
        adapter = new LRecyclerViewAdapter(fragmentVisibleAdapter);
        adapter.addFooterView(footView);
        mLrVisible.setAdapter(adapter);
        // Pull-to-refresh is off, so the page number only grows while the sheet is open.
        mLrVisible.setPullRefreshEnabled(false);
        mLrVisible.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The counter is advanced before the request: after page 0, reaching the end
                // requests page 1.
                page++;
                visiblepeople();
            }
        });
        fragmentVisibleAdapter.setOnItemSendMsg(new FragmentVisibleAdapter.onItemSendMsg() {
            @Override
            public void sendMsg(String userId, String chatName) {
                // Builds a one-to-one chat addressed to the tapped user, with the current user as
                // sender and the stored WeChat number. NEW_TASK is added to the intent before it
                // starts.
                mRootDialog.dismiss();
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(TIMConversationType.C2C);
                chatInfo.setToUserid(userId);
                chatInfo.setChatName(chatName);
                chatInfo.setSendId(SharedPreferencesUtil.getInstance().getUserid());
                chatInfo.setWxNum(SharedPreferencesUtil.getInstance().getWxNum());
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chatInfo", chatInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });
        visiblepeople();
    }

    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference = null;

        public MyHandle(Fragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VisibleFragment fragment = (VisibleFragment) weakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        VisibleBean visibleBean = (VisibleBean) msg.obj;
                        // Called before the code check, so the loading state ends whether or not
                        // the server answered OK.
                        fragment.mLrVisible.refreshComplete(1);
                        if (visibleBean.getCode().equals("OK")) {
                            if (fragment.page == 0) {
                                fragment.listBeans.clear();
                            }
                            for (int i = 0; i < visibleBean.getData().getList().size(); i++) {
                                fragment.listBeans.add(visibleBean.getData().getList().get(i));
                            }
                            Log.e("length", "" + visibleBean.getData().getList());
                            fragment.adapter.notifyDataSetChanged();
                            // A short page means there is no more data. For example, with size
                            // "10", 7 returned items stop further loading and show the footer,
                            // while 10 items allow another load.
                            if (visibleBean.getData().getList().size() < Integer.parseInt(visibleBean.getData().getSize())) {
                                fragment.mLrVisible.setNoMore(true);
                                fragment.footView.setVisibility(View.VISIBLE);
                            } else {
                                fragment.mLrVisible.setNoMore(false);
                                fragment.footView.setVisibility(View.GONE);
                            }
                            // When the whole list is empty, the footer is hidden and the no-data
                            // text is shown instead.
                            if (fragment.listBeans.size() == 0) {
                                fragment.footView.setVisibility(View.GONE);
                                fragment.mNoData.setVisibility(View.VISIBLE);
                            } else {
                                fragment.mNoData.setVisibility(View.GONE);
                            }
                            if (fragment.page == 0) {
                                fragment.mLrVisible.scrollToPosition(fragment.position);
                            }
                        } else {
                            // On a non-OK code the list stays as it was and only the server's
                            // message is shown.
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, visibleBean.getMesg());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Posts the video id and the current page; the parsed VisibleBean returns to mHandle as what
     * code 1.
     */
    public void visiblepeople() {
        HashMap<String, String> map = new HashMap<>();
        map.put("videoId", videoId);
        map.put("page", String.valueOf(page));
        OkHttpUtil.doPost(mContext, HttpUrls.VISTOR_LIST.getUrl(), map, VisibleBean.class, mHandle, 1);
    }
}
