/*
 * Shows the lease-type contact videos as a paged, pull-to-refresh list with call, chat and delete
 * actions on each row. initData and cancelContact send POST requests whose parsed replies come
 * back through MyHandle: what 1 carries list pages and what 2 carries deletions. The page field is
 * the shared cursor. Refresh, EventBus notices and a confirmed delete reset it to 0, which makes
 * the handler clear mList before appending, while load-more raises it by one. After each
 * successful list load the handler posts the reply's two counts as a FlashAcceptSize event.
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
import com.welvaza.agent.main.contact.adapter.ContactLeaseAdapter;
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

public class ContactLeaseFragment extends BaseFragment {
    /**
     * Ties the CALL_PHONE permission request to its case in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;
    private LRecyclerView mLrContactLease;
    private LRecyclerViewAdapter adapter;
    private ContactLeaseAdapter contactLeaseAdapter;
    /**
     * Passed to ContactLeaseAdapter in main() and only changed in place by the handler, which then
     * calls notifyDataSetChanged on the wrapper adapter.
     */
    private List<VideoBean.DataBean.ListBean> mList = new ArrayList<>();
    /**
     * Zero-based page index sent as "page"; a reply for page 0 clears mList before its rows are
     * added.
     */
    private int page = 0;
    private LinearLayout mLlNoData;
    private View footView;
    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the fragment; OkHttpUtil.doPost receives it together with a what code.
     */
    private Handler mHandle = new MyHandle(this);
    private static class MyHandle extends Handler {
        /**
         * Held weakly so a pending reply does not keep a destroyed fragment reachable.
         */
        private WeakReference<Fragment> weakReference = null;
        public MyHandle(Fragment fragment) {
            weakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContactLeaseFragment fragment = (ContactLeaseFragment) weakReference.get();
            // Drops replies that arrive after the fragment was collected or detached, since the
            // code below needs its activity and views.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        VideoBean videoBean = (VideoBean) msg.obj;
                        if (fragment.mLrContactLease == null) {
                            return;
                        }
                        // Ends the refresh or load-more indicator before the result is applied.
                        fragment.mLrContactLease.refreshComplete(1);
                        if (videoBean.getCode().equals("OK")) {
                            if (fragment.page == 0) {
                                fragment.mList.clear();

                            }
                            // After a page-0 clear these rows replace the old list; for later
                            // pages they are appended, e.g. a page 2 reply lands after the rows of
                            // pages 0 and 1.
                            for (int i = 0; i < videoBean.getData().getList().size(); i++) {
                                fragment.mList.add(videoBean.getData().getList().get(i));
                            }
                            Log.e("length",""+videoBean.getData().getList());
                            fragment.contactLeaseAdapter.setPage(fragment.page);
                            fragment.adapter.notifyDataSetChanged();
                            // getSize() is parsed as a decimal page size, and a shorter page
                            // counts as the last one. For example, with size "10" a reply of 7
                            // rows sets no-more and shows the footer, while exactly 10 rows leaves
                            // load-more enabled.
                            if (videoBean.getData().getList().size() < Integer.parseInt(videoBean.getData().getSize())) {
                                fragment.mLrContactLease.setNoMore(true);
                                fragment.footView.setVisibility(View.VISIBLE);
                            } else {
                                fragment.mLrContactLease.setNoMore(false);
                                fragment.footView.setVisibility(View.GONE);
                            }
                            // Runs after the footer step so that an empty list hides both footer
                            // and list and shows the empty-state layout instead.
                            if (fragment.mList.size() == 0) {
                                fragment.footView.setVisibility(View.GONE);
                                fragment.mLrContactLease.setVisibility(View.GONE);
                                fragment.mLlNoData.setVisibility(View.VISIBLE);
                            } else {
                                fragment.mLrContactLease.setVisibility(View.VISIBLE);
                                fragment.mLlNoData.setVisibility(View.GONE);
                            }
                            /**
                             * 将数量发送出去
                             */
                            EventBus.getDefault().post(new FlashAcceptSize(videoBean.getData().getExtm().getAcceptedVideos(),videoBean.getData().getExtm().getAcceptSize()));
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, videoBean.getMesg());
                            fragment.mLrContactLease.refreshComplete(1);

                        }
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        CancelContactBean bean =  (CancelContactBean) msg.obj;
                        if (bean.getCode().equals("OK")) {
                            // Removes the row whose delete was confirmed, then reloads from page
                            // 0. mRemovePosion holds only the most recent delete request.
                            fragment.contactLeaseAdapter.remotePosition(fragment.mRemovePosion);
                            fragment.page = 0;
                            fragment.initData();
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, bean.getMesg());
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Kept for onRequestPermissionsResult, which runs later and has no phone argument.
     */
    private String phoneNum;
    /**
     * Set when delete is tapped, before the confirm dialog, so the what-2 reply knows which row to
     * remove.
     */
    private int mRemovePosion;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_lease;
    }

    @Override
    protected void main() {
        mLrContactLease = mRootView.findViewById(R.id.lr_contact_lease);
        footView = View.inflate(getActivity(), R.layout.contact_foot_view, null);
        footView.setVisibility(View.GONE);
        // A grid with a single column, so rows stack as a vertical list.
        mLrContactLease.setLayoutManager(new GridLayoutManager(getActivity(),1));
        contactLeaseAdapter = new ContactLeaseAdapter(getActivity(),mList);
        // The wrapper adds footer support; change notices go to this wrapper rather than to
        // contactLeaseAdapter.
        adapter = new LRecyclerViewAdapter(contactLeaseAdapter);
        adapter.addFooterView(footView);
        mLrContactLease.setAdapter(adapter);
        mLlNoData = mRootView.findViewById(R.id.ll_no_data);
        //实现接口里面的拨打电话、发起聊天、删除动态功能
        contactLeaseAdapter.setContactAdapterInterface(new ContactAdapterInterface() {
            @Override
            public void phone(String phone) {

                CheckCallPermisson(phone);
            }

            @Override
            public void messgae(String userId,String chatName) {
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(TIMConversationType.C2C);
                chatInfo.setToUserid(userId);
                chatInfo.setChatName(chatName);
                // The sender id and the second value both come from SharedPreferencesUtil, so they
                // reflect the signed-in user at the moment of the tap.
                chatInfo.setSendId(SharedPreferencesUtil.getInstance().getUserid());
                chatInfo.setWxNum(SharedPreferencesUtil.getInstance().getWxNum());
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chatInfo", chatInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }

            @Override
            public void delete(int position,String id) {
                mRemovePosion = position;

                DialogUitl.showCancelConfirm(getActivity(), "是否取消关联房源", new DialogUitl.chooseModify() {
                    @Override
                    public void confirm() {
                        // Only a confirmed dialog sends the request; cancelling leaves the list
                        // unchanged.
                        cancelContact(id);
                    }
                    @Override
                    public void cancel() {
                    }
                });

            }
        });
        mLrContactLease.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 0 so the reply replaces the whole list.
                page = 0;
                initData();
            }
        });

        mLrContactLease.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances page before the request, so the reply is appended after the rows
                // already shown.
                page += 1;
                initData();
            }
        });

        // The first page is requested before EventBus registration, so a FlashContactEvent or
        // PaySuccessEvent posted in between is not received.
        initData();
        EventBus.getDefault().register(this);
    }

    /**
     * Every path shows a confirm dialog with the number before callPhone runs. When CALL_PHONE is
     * missing on API 23 or later, that dialog is deferred to onRequestPermissionsResult, which
     * reads phoneNum.
     */
    public void CheckCallPermisson(String phone) {
        phoneNum = phone;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0,需要动态申请权限
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {//没有权限,则申请权限，否则，调用打电话
                // The fragment's own requestPermissions sends the result to this fragment's
                // onRequestPermissionsResult with code 123.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);

            } else {

                    DialogUitl.showCancelConfirm(getActivity(), phone, new DialogUitl.chooseModify() {
                        @Override
                        public void confirm() {
                            callPhone(phone);
                        }

                        @Override
                        public void cancel() {
                        }
                    });
            }

        } else {

            DialogUitl.showCancelConfirm(getActivity(), phone, new DialogUitl.chooseModify() {
                @Override
                public void confirm() {
                    callPhone(phone);
                }

                @Override
                public void cancel() {
                }
            });
        }
    }

    /**
     * 最新提交的视频列表信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashFollow(FlashContactEvent flashContactEvent) {
        // Another screen announced a new contact, so the list is fetched again from page 0.
        page = 0;
        initData();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 123 is handled here; any other code goes to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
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
                    // Permission Denied
                    ToastUtil.show(getActivity(), ToastUtil.WARDING_TOAST, "打电话权限被禁止无法使用打电话");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Sends the id as "videoId". The reply comes back as a CancelContactBean with what 2; on
     * success the handler removes the row at mRemovePosion and reloads page 0.
     */
    public void cancelContact(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("videoId", id);
        OkHttpUtil.doPost(getActivity(), HttpUrls.CANCEL_CONTACT.getUrl1(), map, CancelContactBean.class, mHandle, 2);
    }
    /**
     * Requests the current page with type "lease"; the reply is parsed into VideoBean and
     * delivered with what 1. Callers set page first, so this reads the shared field instead of
     * taking an argument.
     */
    public void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("type", "lease");
        OkHttpUtil.doPost(getActivity(), HttpUrls.VIDEO_CONTACT_LIST.getUrl1(), map, VideoBean.class, mHandle, 1);
    }

    /**
     * ACTION_CALL starts the call without a dialer step, so it needs CALL_PHONE granted; the
     * callers in this class reach it only after the confirm dialog.
     */
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * 成交支付成功的通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent paySuccessEvent) {
        // A payment notice reloads from page 0, the same as a pull-to-refresh.
        page = 0;
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of main().
        EventBus.getDefault().unregister(this);
    }
}
