/*
 * Shows the agent's "sale" contacted listings in a paged pull-to-refresh list. OkHttpUtil posts
 * send the requests, and the replies come back through the static MyHandle: message 1 is a list
 * page and message 2 is a cancel result. Rows call back through ContactAdapterInterface to dial a
 * number, open a chat, or cancel a listing link after a confirm dialog. The page field is shared
 * by all paths: refresh, the two bus events and a successful cancel reset it to 0, load-more
 * increments it, and the handler clears mList only when it is 0, otherwise it appends. EventBus
 * registration happens in main() after the first request and is undone in onDestroy.
 */
package com.welvaza.agent.main.contact.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.event.PaySuccessEvent;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.contact.adapter.ContactSaleAdapter;
import com.welvaza.agent.main.contact.bean.CancelContactBean;
import com.welvaza.agent.main.contact.event.FlashAcceptSize;
import com.welvaza.agent.main.contact.inter.ContactAdapterInterface;
import com.welvaza.agent.main.index.event.FlashContactEvent;
import com.welvaza.agent.main.message.activity.ChatActivity;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactSaleFragment extends BaseFragment {
    private LRecyclerView mLrContactSale;
    private LRecyclerViewAdapter adapter;
    /**
     * The same list object is handed to ContactSaleAdapter; the handler fills it and then notifies
     * the wrapping adapter.
     */
    private List<VideoBean.DataBean.ListBean> mList = new ArrayList<>();
    private View footView;
    private ContactSaleAdapter contactSaleAdapter;
    /**
     * Built during field initialisation, so it exists before main() issues the first request.
     */
    private Handler mHandle = new MyHandle(this);
    /**
     * Zero-based page index sent as "page"; 0 also tells the handler to replace the list rather
     * than append.
     */
    private int page = 0;
    private LinearLayout mLlNoData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_sale;
    }


    /**
     * Kept so onRequestPermissionsResult can show the dialog for the number that triggered the
     * permission prompt.
     */
    private String phoneNum;
    /**
     * Row position from the last delete tap, read only when the cancel reply succeeds; a second
     * tap before that reply overwrites it.
     */
    private int mRemovePosion;

    @Override
    protected void main() {
        mLrContactSale = mRootView.findViewById(R.id.lr_contact_sale);
        // The footer stays hidden until a reply returns fewer items than the page size.
        footView = View.inflate(getActivity(), R.layout.contact_foot_view, null);
        footView.setVisibility(View.GONE);
        // A span count of 1 makes the grid behave as a single-column list.
        mLrContactSale.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        contactSaleAdapter = new ContactSaleAdapter(getActivity(), mList);
        // The wrapper supplies the footer and the refresh/load-more rows, so change notifications
        // go to it rather than to contactSaleAdapter.
        adapter = new LRecyclerViewAdapter(contactSaleAdapter);
        adapter.addFooterView(footView);

        mLlNoData = mRootView.findViewById(R.id.ll_no_data);

        contactSaleAdapter.setContactAdapterInterface(new ContactAdapterInterface() {
            @Override
            public void phone(final String phoneNum) {
                CheckCallPermisson(phoneNum);

            }

            /**
             * 跳转到聊天页面
             * @param userId  互动用户id
             * @param chatName  互动用户名字
             */
            @Override
            public void messgae(String userId,String chatName) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(TIMConversationType.C2C);
                chatInfo.setToUserid(userId);
                chatInfo.setChatName(chatName);
                chatInfo.setSendId(SharedPreferencesUtil.getInstance().getUserid());
                chatInfo.setWxNum(SharedPreferencesUtil.getInstance().getWxNum());

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chatInfo", chatInfo);
                // NEW_TASK lets the start succeed even if the context is not treated as an
                // activity task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }

            @Override
            public void delete(int position, final String videoId) {
                /**
                 * 取消关联房源
                 */
                mRemovePosion = position;

                DialogUitl.showCancelConfirm(getActivity(), "是否取消关联房源", new DialogUitl.chooseModify() {
                    @Override
                    public void confirm() {
                        cancelContact(videoId);
                    }

                    @Override
                    public void cancel() {

                    }
                });

            }
        });
        mLrContactSale.setAdapter(adapter);
        mLrContactSale.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                initData();
            }
        });

        mLrContactSale.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so the handler sees page > 0 and
                // appends.
                page++;
                initData();
            }
        });

        // The first load is issued before EventBus registration, so events posted before this line
        // are not received.
        initData();


        EventBus.getDefault().register(this);

    }

    /**
     * On API 23+ without CALL_PHONE, this only requests the permission, and the dialog appears
     * later in onRequestPermissionsResult. Otherwise the confirm dialog shows the number as its
     * text, and confirm dials it.
     */
    public void CheckCallPermisson(final String phoneNum) {

        this.phoneNum = phoneNum;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
            } else {

                DialogUitl.showCancelConfirm(getActivity(), phoneNum, new DialogUitl.chooseModify() {
                    @Override
                    public void confirm() {
                        callPhone(phoneNum);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }

        } else {
            DialogUitl.showCancelConfirm(getActivity(), phoneNum, new DialogUitl.chooseModify() {
                @Override
                public void confirm() {
                    callPhone(phoneNum);
                }

                @Override
                public void cancel() {

                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashFollow(FlashContactEvent event) {
        // Reloads from page 0, so the reply replaces the list (a later page would be appended again).
        page = 0;
        initData();
    }

    /**
     * The reply is delivered to mHandle as what 1; the "type" value "sale" selects this tab's
     * list.
     */
    public void initData() {

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("type", "sale");
        OkHttpUtil.doPost(getActivity(), HttpUrls.VIDEO_CONTACT_LIST.getUrl1(), paramsMap, VideoBean.class, mHandle, 1);

    }

    /**
     * 取消联系房源
     *
     * @param videoId
     */
    public void cancelContact(String videoId) {

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("videoId", videoId);

        // The reply is delivered to mHandle as what 2.
        OkHttpUtil.doPost(getActivity(), HttpUrls.CANCEL_CONTACT.getUrl1(), paramsMap, CancelContactBean.class, mHandle, 2);

    }


    /**
     * Matched in onRequestPermissionsResult to recognise the CALL_PHONE request made here.
     */
    public final static int REQUEST_CODE_ASK_CALL_PHONE = 123;

    /**
     * 获取打电话权限
     *
     * @param requestCode  CODE
     * @param permissions  申请Permission
     * @param grantResults 申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE:
                // An empty result array, as when the request is interrupted, counts as a denial
                // and shows the warning toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    DialogUitl.showCancelConfirm(getActivity(), phoneNum, new DialogUitl.chooseModify() {
                        @Override
                        public void confirm() {
                            callPhone(phoneNum);
                        }

                        @Override
                        public void cancel() {

                        }
                    });

                } else {
                    ToastUtil.show(getActivity(), ToastUtil.WARDING_TOAST, "打电话权限被禁止无法使用打电话");


                }
                break;
            default:
                // Codes not issued by this fragment go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    // 拨打电话
    public void callPhone(String phoneNum) {
        // 开启系统拨号器
        Intent intent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL places the call without waiting on the dialer and needs CALL_PHONE, which
        // CheckCallPermisson secures first on API 23+.
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }


    /**
     * Being static, it holds no implicit fragment reference, and the weak reference lets a reply
     * arriving after the fragment is gone be ignored.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference = null;

        public MyHandle(Fragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment has been collected or detached, so the reply is dropped.
            ContactSaleFragment fragment = (ContactSaleFragment) weakReference.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            // The what values match the last argument given to OkHttpUtil.doPost: 1 from initData,
            // 2 from cancelContact.
            switch (msg.what) {
                case 1:
                    // A null reply object does nothing, and the refresh indicator is not stopped
                    // in that case.
                    if (msg.obj != null) {
                        VideoBean videoBean = (VideoBean) msg.obj;

                        if (fragment.mLrContactSale == null) {
                            return;
                        }

                        fragment.mLrContactSale.refreshComplete(1);

                        if (videoBean.getCode().equals("OK")) {
                            // For example, page 0 returning 10 items leaves 10 rows; a following
                            // page 1 returning 4 leaves 14.
                            if (fragment.page == 0) {
                                fragment.mList.clear();
                            }
                            for (int i = 0; i < videoBean.getData().getList().size(); i++) {
                                fragment.mList.add(videoBean.getData().getList().get(i));
                            }

                            Log.e("length", videoBean.getData().getList() + "");
                            fragment.contactSaleAdapter.setPage(fragment.page);
                            fragment.adapter.notifyDataSetChanged();
                            // The size field is a string parsed here, and a non-numeric value
                            // throws NumberFormatException. With size "10", a reply of 4 items
                            // sets noMore and shows the footer; a reply of 10 leaves load-more
                            // enabled.
                            if (videoBean.getData().getList().size() < Integer.parseInt(videoBean.getData().getSize())) {
                                fragment.mLrContactSale.setNoMore(true);
                                fragment.footView.setVisibility(View.VISIBLE);
                            } else {
                                fragment.mLrContactSale.setNoMore(false);
                                fragment.footView.setVisibility(View.GONE);
                            }

                            // An empty list after the merge swaps in the no-data view and hides
                            // the footer even when noMore was just set.
                            if (fragment.mList.size() == 0) {
                                fragment.footView.setVisibility(View.GONE);
                                fragment.mLlNoData.setVisibility(View.VISIBLE);
                                fragment.mLrContactSale.setVisibility(View.GONE);
                            } else {
                                fragment.mLlNoData.setVisibility(View.GONE);
                                fragment.mLrContactSale.setVisibility(View.VISIBLE);
                            }
                            // Passes the accepted-videos and accept-size counts from extm to other
                            // subscribers after every successful list reply.
                            EventBus.getDefault().post(new FlashAcceptSize(videoBean.getData().getExtm().getAcceptedVideos(),videoBean.getData().getExtm().getAcceptSize()));

                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, videoBean.getMesg());
                            fragment.mLrContactSale.refreshComplete(1);
                        }
                    }

                    break;

                case 2:
                    if (msg.obj != null) {
                        CancelContactBean cancelContactBean = (CancelContactBean) msg.obj;
                        if (cancelContactBean.getCode().equals("OK")) {

                            // The row is removed locally first, then the list is requested again
                            // from page 0.
                            fragment.contactSaleAdapter.remotePosition(fragment.mRemovePosion);

                            // After the local removal, a reload from page 0 replaces the whole
                            // list with the server's current state.
                            fragment.page = 0;
                            fragment.initData();

                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, cancelContactBean.getMesg());
                        }
                    }

                    break;
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        // A successful payment reloads the list from page 0.
        page = 0;
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in main(); without it the bus would keep delivering to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
