/*
 * Runs one IM chat screen and adds the agent's business actions on top of it: swapping WeChat
 * numbers or phone numbers, calling the peer, sending view-house invitations, blacklisting, and
 * opening map navigation. onCreateView reads the ChatInfo argument and copies the peer and self
 * ids into the static AppConfig fields, which the rest of the class and the chat UI kit read;
 * onDestroy clears them again. Most user actions arrive as EventBus events posted from the chat
 * message views, and each either shows a dialog or starts an HTTP call through OkHttpUtil. Every
 * HTTP result comes back to MyHandle under a request code, and a successful one is turned into a
 * JSON custom message sent into the chat. Fields such as time, address, exchangeId and isViewHouse
 * carry state from an event handler to the later handler callback, so they must be set before the
 * request that reads them.
 */
package com.welvaza.agent.main.message.fragment;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.AppConfig;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.bean.InviteBean;
import com.tencent.qcloud.tim.uikit.bean.InviteViewHouseBean;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.event.AgentNoticeTypeEvent;
import com.tencent.qcloud.tim.uikit.event.BdWxNumEvent;
import com.tencent.qcloud.tim.uikit.event.CopyEvent;
import com.tencent.qcloud.tim.uikit.event.InvateViewEvent;
import com.tencent.qcloud.tim.uikit.event.InviteViewHouseEvent;
import com.tencent.qcloud.tim.uikit.event.PostExchangePhoneEvent;
import com.tencent.qcloud.tim.uikit.event.PostPhoneEvent;
import com.tencent.qcloud.tim.uikit.event.PostWxNum;
import com.tencent.qcloud.tim.uikit.event.TitleRightIconEvent;
import com.tencent.qcloud.tim.uikit.event.ViewPictureEvent;
import com.tencent.qcloud.tim.uikit.event.WxChangeAgree;
import com.tencent.qcloud.tim.uikit.event.WxChangeReject;
import com.tencent.qcloud.tim.uikit.event.YijingSendInviteEvent;
import com.tencent.qcloud.tim.uikit.event.YijingSendViewHouseEvent;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.AddAddRessActivity;
import com.welvaza.agent.activity.AgentAuthenticationActivity;
import com.welvaza.agent.activity.AgentExamineFailtureActivity;
import com.welvaza.agent.activity.MainActivity;
import com.welvaza.agent.bean.ChckAppStatusBean;
import com.welvaza.agent.bean.InviteDetailBean;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.activity.UpdateWxActivity;
import com.welvaza.agent.main.message.bean.DeleteConversionPosition;
import com.welvaza.agent.main.message.bean.WxChanceAgressBean;
import com.welvaza.agent.main.message.bean.WxChangeRejectBean;
import com.welvaza.agent.main.message.bean.WxChangeRequestBean;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;
import com.zx.picker.TimePickerView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment {

    /**
     * Chat widget from the layout; created in initView and used by the handler callbacks to send
     * custom cards, so any path that sends a message needs initView to have run.
     */
    private ChatLayout mChatLayout;
    private ChatInfo mChatInfo;
    private View mBaseView;
    /**
     * Receives every HTTP response (msg.what is the request code passed to OkHttpUtil) and also
     * runs the delayed house-video card post from initView.
     */
    private Handler mHandle = new MyHandle(this);
    private TimePickerView timePickerView;
    /**
     * Format for both picked times, giving year-month-day then 24-hour hour and minute, e.g.
     * "yyyy-MM-dd HH:mm" turns a picked moment into a 16-character string.
     */
    String timePattern = "yyyy-MM-dd HH:mm";
    private SimpleDateFormat sdf;
    /**
     * Time chosen in the invite-to-view dialog; empty means not chosen yet, which blocks the
     * invite button. Kept across dialogs until onDestroy resets it.
     */
    private String time = "";
    /**
     * Time chosen in the request-view-house dialog, separate from time so the two dialogs do not
     * overwrite each other; copied to AppConfig when the request succeeds.
     */
    private String inviteViewHouseTime = "";
    /**
     * Request code for the CALL_PHONE permission; onRequestPermissionsResult only handles results
     * carrying this code and passes all others to the superclass.
     */
    public static final int REQUEST_CODE_ASK_CALL_PHONE = 123;
    /**
     * Number saved by the phone event so the dial dialog can be shown again after the permission
     * prompt returns.
     */
    private String mPhoneNum;
    /**
     * Address, lat and lng are filled from AddAddRessActivity's result in onActivityResult and
     * sent with the invite; an empty address blocks sending.
     */
    private String address = "";
    private String lat = "";
    private String lng = "";
    /**
     * Id of the exchange being answered; set by the agree and reject events and saved to
     * preferences once the server accepts the answer.
     */
    private String exchangeId = "";
    /**
     * True when the answered exchange is a phone swap; chooses the card type sent in handler case
     * 2.
     */
    private boolean isPhoneExchange;
    private TitleBarLayout mTitleBar;
    /**
     * Chooses which detail dialog handler case 11 shows; set by the two "already sent" events
     * right before inviteDetail and reset after the response.
     */
    private boolean isViewHouse = false;
    /**
     * House cover URL from ChatInfo; when non-empty a house-video card is posted shortly after the
     * view is built.
     */
    private String bgUlr = "";

    /**
     * Destination longitude and latitude for navigation. They are static, so they are shared by
     * all instances and keep the values of the last invitation whose navigate button was pressed.
     */
    private static String LONG_MAP = "";
    private static String LAT_MAP = "";
    /**
     * Which map apps are installed, refreshed each time the navigate button is pressed; isNone is
     * true only when none of the three are found.
     */
    private boolean isGaode;
    private boolean isBaidu;
    private boolean isTencent;
    private boolean isNone;
    /**
     * Action strings compared against AgentNoticeTypeEvent.getAction() in agentApproveFail to
     * decide where to go.
     */
    private static String APPLY = "apply";
    private static String CONNECTED = "connected";
    private static String MINE = "mine";
    private static String HOME = "home";
    private static String HOUSER_VIDEO = "housevideo";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without a ChatInfo argument no view is created, initView is skipped and the EventBus
        // registration never happens.
        mChatInfo = (ChatInfo) getArguments().getSerializable("chatInfo");
        if (mChatInfo == null) return null;
        // These globals are read by the chat UI kit and by the request methods below; onDestroy
        // empties the two ids.
        AppConfig.toUserId = mChatInfo.getToUserid();
        AppConfig.userId = mChatInfo.getSendId();
        AppConfig.nickName = mChatInfo.getChatName();
        mBaseView = inflater.inflate(R.layout.chat_fragment, container, false);
        initView();
        return mBaseView;
    }

    private void initView() {
        // Fetches the own profile asynchronously; only the avatar URL is kept, in AppConfig, for
        // drawing own messages. Errors are ignored, leaving the previous value.
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(TIMUserProfile result) {
                AppConfig.userRightIconurl = result.getFaceUrl();
            }

        });

        // Asks for exactly one profile, the peer's, so the success callback reads index 0 for
        // avatar, the signature field (used here as the phone number) and nickname.
        List<String> list = new ArrayList<>();
        list.add(AppConfig.toUserId);
        TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                AppConfig.userLeftIconurl = result.get(0).getFaceUrl();
                AppConfig.phonenum = result.get(0).getSelfSignature();
                AppConfig.nickName = result.get(0).getNickName();
                // A name stored locally for the peer takes precedence over the nickname from the
                // profile.
                if (DBUtils.getInstance().selectisData(AppConfig.toUserId) != null) {
                    if (!DBUtils.getInstance().selectisData(AppConfig.toUserId).getName().equals(AppConfig.nickName)) {
                        AppConfig.nickName = DBUtils.getInstance().selectisData(AppConfig.toUserId).getName();
                    }
                }
            }

        });


        // initDefault must run before setChatInfo and getTitleBar, since the layout's default
        // parts are set up there.
        mChatLayout = mBaseView.findViewById(R.id.chat_layout);
        mChatLayout.initDefault();
        mChatLayout.setChatInfo(mChatInfo);
        mTitleBar = mChatLayout.getTitleBar();
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The "admin" account gets no right-side title buttons, so no blacklist menu is offered
        // for it.
        if (mChatInfo.getToUserid().equals("admin")) {
            mTitleBar.getRightGroup().setVisibility(View.GONE);
        } else {
            mTitleBar.getRightGroup().setVisibility(View.VISIBLE);
        }
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {

            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // The long-press menu is shown for position - 1, the adapter position shifted down
                // by one.
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // A click on an avatar of a real IM message does nothing further; the method has
                // no other branch.
                if (messageInfo != null && messageInfo.getTIMMessage() != null) {
                    return;
                }
            }
        });

        // If the peer is among the stored contact ids, numbers have already been exchanged: the
        // view-house request row is shown and the phone button reads "call". Otherwise it reads
        // "exchange phone" and the row is hidden.
        if (SharedPreferenceUtils.getInstance().getContactId().contains(AppConfig.toUserId)) {
            mChatLayout.mLlRequestViewHouse.setVisibility(View.VISIBLE);
            mChatLayout.mPhone.setText("拨打电话");
        } else {
            mChatLayout.mPhone.setText("交换电话");
            mChatLayout.mLlRequestViewHouse.setVisibility(View.GONE);
        }
        bgUlr = mChatInfo.getBgUrl();
        // Registered here rather than in onCreateView, so it only happens after ChatInfo was
        // found; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Posted through the handler to run 100 ms after initView returns. When a house cover URL
        // was passed in, a HouseVideo card with the house name, price and video fields from
        // ChatInfo is sent into the chat.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bgUlr != null && !bgUlr.equals("")) {
                    if (bgUlr != null) {
                        JSONObject mJson = new JSONObject();
                        try {
                            mJson.put("coverUrl", mChatInfo.getBgUrl());
                            mJson.put("houseName", mChatInfo.getAddress());
                            mJson.put("price", mChatInfo.getPrice());
                            mJson.put("type", "HouseVideo");
                            mJson.put("videoUrl", mChatInfo.getVideoUrl());
                            mJson.put("videoType", mChatInfo.getVideoType());
                            mJson.put("videoId", mChatInfo.getVideoId());
                            MessageInfo info = MessageInfoUtil.buildCustomMessageFromVideo(mJson.toString());
                            mChatLayout.sendMessage(info, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 100);
    }

    /**
     * Peer asked for a WeChat swap from the chat UI: with a saved WeChat number the swap request
     * is sent (result in handler case 1), otherwise a dialog offers to open UpdateWxActivity to
     * set one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void postWxNum(PostWxNum mPostWxNum) {
        if (!SharedPreferencesUtil.getInstance().getWxNum().equals("") && SharedPreferencesUtil.getInstance().getWxNum() != null) {
            requestWxExchange();
        } else {
            DialogUitl.showCancelConfirm(getActivity(), "是否去设置微信?", new DialogUitl.chooseModify() {
                @Override
                public void confirm() {
                    Intent mWxIntent = new Intent(getActivity(), UpdateWxActivity.class);
                    getActivity().startActivity(mWxIntent);
                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    /**
     * Only prompts to set a WeChat number when none is saved; with a saved number the event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BdWxNum(BdWxNumEvent mBdWxNumEvent) {
        if (SharedPreferencesUtil.getInstance().getWxNum().equals("") || SharedPreferencesUtil.getInstance().getWxNum() == null) {
            DialogUitl.showCancelConfirm(getActivity(), "是否去设置微信?", new DialogUitl.chooseModify() {
                @Override
                public void confirm() {
                    Intent mWxIntent = new Intent(getActivity(), UpdateWxActivity.class);
                    getActivity().startActivity(mWxIntent);
                }

                @Override
                public void cancel() {

                }
            });
        }
    }


    /**
     * An empty number means the peer has not yet shared one, so a "wait for their reply" toast is
     * shown; otherwise the number is kept in mPhoneNum for the permission callback and the dial
     * flow starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void phone(PostPhoneEvent mPostPhoneEvent) {
        if (mPostPhoneEvent.getPhonenum().equals("")) {
            ToastUtil.show(getActivity(), ToastUtil.NORMAL_TOAST_WITHOUTICON, "等对方回复信息再试");
        } else {
            mPhoneNum = mPostPhoneEvent.getPhonenum();
            CheckCallPermisson(mPhoneNum);
        }
    }

    /**
     * Starts a phone-number swap request (handler case 7) unless the event's number is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exchangePhone(PostExchangePhoneEvent mPostExchangePhoneEvent) {
        if (mPostExchangePhoneEvent.getPhonenum().equals("")) {
            ToastUtil.show(getActivity(), ToastUtil.NORMAL_TOAST_WITHOUTICON, "等对方回复信息再试");
        } else {
            requestPhoneExchange();
        }
    }

    /**
     * Fetches one invitation's details; handler case 11 shows a dialog chosen by isViewHouse, so
     * callers must set that flag first.
     */
    private void inviteDetail(String id) {
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("inviteId", id);
        OkHttpUtil.doPost(getActivity(), HttpUrls.INVITE_DETAIL.getUrl(), mMap, InviteDetailBean.class, mHandle, 11);
    }

    /**
     * Opens the details of an invitation already sent, as an invite-to-view dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void YiJingSendInvite(YijingSendInviteEvent mYijingSendInviteEvent) {
        isViewHouse = false;
        inviteDetail(mYijingSendInviteEvent.getInviteId());

    }

    /**
     * Opens the details of an already sent view-house request, as the view-house dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void YijingSendViewHouse(YijingSendViewHouseEvent mYijingSendViewHouseEvent) {
        isViewHouse = true;
        inviteDetail(mYijingSendViewHouseEvent.getInviteId());
    }

    /**
     * Routes a notice card action: "apply" checks the agent review status (handler case 6);
     * "connected", "mine" and "home" restart MainActivity on page 1, 3 or 0 and close every other
     * activity; "housevideo" and unknown actions do nothing except the log line.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void agentApproveFail(AgentNoticeTypeEvent mAgentNoticeTypeEvent) {
        if (mAgentNoticeTypeEvent.getAction().equals(APPLY)) {
            checkAppStatus();
        } else if (mAgentNoticeTypeEvent.getAction().equals(CONNECTED)) {
            Intent mIntent = new Intent(getActivity(), MainActivity.class);
            mIntent.putExtra("page", "1");
            getActivity().startActivity(mIntent);
            MyApplication.finishAllActivity();
        } else if (mAgentNoticeTypeEvent.getAction().equals(HOUSER_VIDEO)) {

        } else if (mAgentNoticeTypeEvent.getAction().equals(MINE)) {
            Intent mIntent = new Intent(getActivity(), MainActivity.class);
            mIntent.putExtra("page", "3");
            getActivity().startActivity(mIntent);
            MyApplication.finishAllActivity();
        } else if (mAgentNoticeTypeEvent.getAction().equals(HOME)) {
            Intent mIntent = new Intent(getActivity(), MainActivity.class);
            mIntent.putExtra("page", "0");
            getActivity().startActivity(mIntent);
            MyApplication.finishAllActivity();
        }
        Log.e("WeChat", mAgentNoticeTypeEvent.getAction());
    }

    /**
     * Formats an 11-digit number into three groups for the confirm dialog, e.g. "12345678901"
     * becomes "123-4567-8901"; the substring calls need at least 11 characters or they throw. On
     * Android 6.0 and later without CALL_PHONE, it only requests the permission and the dialog is
     * shown later by onRequestPermissionsResult.
     */
    public void CheckCallPermisson(final String phoneNum) {
        StringBuilder phone = new StringBuilder();

        phone.append(phoneNum.substring(0, 3) + "-");
        phone.append(phoneNum.substring(3, 7) + "-");
        phone.append(phoneNum.substring(7, 11));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);
            } else {
                DialogUitl.showCancelConfirm(getActivity(), phone.toString(), new DialogUitl.chooseModify() {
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
            DialogUitl.showCancelConfirm(getActivity(), phone.toString(), new DialogUitl.chooseModify() {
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


    /**
     * ACTION_CALL dials right away without the dialer screen, which is why CALL_PHONE must be
     * granted first.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Plays the video URL carried by the event in a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ViewPicEvent(ViewPictureEvent mViewPictureEvent) {
        DialogUitl.playurl(getActivity(), mViewPictureEvent.getVideoUrl());
    }


    /**
     * Shows the invite-to-view dialog. Time and address are picked separately and the invite is
     * only sent when both are set; the request goes out with the peer id from the event and
     * reports to handler case 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void InvateView(InvateViewEvent mInvateViewEvent) {

        DialogUitl.invateView(getActivity(), new DialogUitl.invateInterfaceCallBack() {
            @Override
            public void selecttime() {
                // The dialog is hidden while the time picker is open and shown again from the
                // picker's select callback.
                if (DialogUitl.dialog != null) {
                    DialogUitl.dialog.dismiss();
                }
                timePickerView = new TimePickerView(getActivity(), TimePickerView.Type.ALL);
                sdf = new SimpleDateFormat(timePattern);
                timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // Keeps the formatted time for inviteRequest and shows it in the dialog's
                        // time field before re-showing the dialog.
                        time = sdf.format(date);
                        TextView mTvTime = DialogUitl.dialog.findViewById(R.id.tv_time);
                        mTvTime.setText(time);
                        if (DialogUitl.dialog != null) {
                            DialogUitl.dialog.show();
                        }
                    }
                });
                //时间选择器
                timePickerView.setTime(new Date());
                //循环滚动
                timePickerView.setCyclic(true);
                timePickerView.show();
            }

            @Override
            public void selectaddress() {
                // Request code 0 is matched in onActivityResult, which writes the chosen address
                // into the still-open dialog.
                startActivityForResult(new Intent(getActivity(), AddAddRessActivity.class), 0);
            }

            @Override
            public void invate() {
                if (time.equals("")) {
                    ToastUtil.show(getActivity(), ToastUtil.NORMAL_TOAST_WITHOUTICON, "请先选择时间");
                } else if (address.equals("")) {
                    ToastUtil.show(getActivity(), ToastUtil.NORMAL_TOAST_WITHOUTICON, "请先选择位置");
                } else {
                    inviteRequest(mInvateViewEvent.getId());
                }
            }
        });
    }

    /**
     * Accepting a swap: phone swaps go straight to the server; WeChat swaps need a saved WeChat
     * number first, else the user is asked to set one and nothing is sent. The result arrives in
     * handler case 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxchangeAgree(WxChangeAgree mWxChangeAgree) {
        exchangeId = mWxChangeAgree.getExchangeId();
        // Swapping phone numbers needs no WeChat number; its card is a phone card
        isPhoneExchange = mWxChangeAgree.isPhone();
        // Reads as isPhoneExchange || (has number && not null) because && binds tighter than ||.
        if (isPhoneExchange || !SharedPreferencesUtil.getInstance().getWxNum().equals("") && SharedPreferencesUtil.getInstance().getWxNum() != null) {
            requestWxAgree();
        } else {
            DialogUitl.showCancelConfirm(getActivity(), "是否去设置微信?", new DialogUitl.chooseModify() {
                @Override
                public void confirm() {
                    Intent mWxIntent = new Intent(getActivity(), UpdateWxActivity.class);
                    getActivity().startActivity(mWxIntent);
                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the address picker (code 0) is handled, and only while the invite dialog exists and
        // a result Intent came back; a cancelled picker leaves address, lat and lng unchanged.
        if (requestCode == 0) {
            if (DialogUitl.dialog != null) {
                if (data != null) {
                    address = data.getStringExtra("address");
                    lat = data.getStringExtra("lat");
                    lng = data.getStringExtra("lng");
                    TextView mTvAddress = DialogUitl.dialog.findViewById(R.id.tv_select_address);
                    mTvAddress.setText(address);
                }
            }
        }
    }


    /**
     * Declining a swap sends the reject call for the event's exchange id; handler case 3 sends the
     * refusal card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxchangeReject(WxChangeReject mWxChangeReject) {
        exchangeId = mWxChangeReject.getExchangeId();
        requestWxReject();
    }


    /**
     * Shows the request-view-house dialog, which has a time picker but no address step. The send
     * button posts inviteViewHouseTime as it is, empty if no time was picked, with the event's
     * user id; the result arrives in handler case 5.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestViewHouse(final InviteViewHouseEvent mIviteViewHouseEvent) {
        DialogUitl.requestViewHouse(getActivity(), new DialogUitl.invateInterfaceCallBack() {
            @Override
            public void selecttime() {
                if (DialogUitl.dialog != null) {
                    DialogUitl.dialog.dismiss();
                }
                timePickerView = new TimePickerView(getActivity(), TimePickerView.Type.ALL);
                sdf = new SimpleDateFormat(timePattern);
                timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        inviteViewHouseTime = sdf.format(date);
                        TextView mTvTime = DialogUitl.dialog.findViewById(R.id.tv_time);
                        mTvTime.setText(inviteViewHouseTime);
                        if (DialogUitl.dialog != null) {
                            DialogUitl.dialog.show();
                        }
                    }
                });
                timePickerView.setTime(new Date());
                //循环滚动
                timePickerView.setCyclic(true);
                timePickerView.show();
            }

            @Override
            public void selectaddress() {

            }

            @Override
            public void invate() {
                inviteViewHouse(mIviteViewHouseEvent.getUserId());
            }
        });
    }


    /**
     * Copies the WeChat number from the event to the system clipboard and confirms with a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Copy(CopyEvent copyEvent) {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", copyEvent.getWxnum());
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.show(getActivity(), ToastUtil.SUCCESS_TOAST, "复制成功");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Leaves the chat and empties the shared AppConfig fields and picked invite values so the next
     * chat screen starts without this peer's data; unregisters from EventBus last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mChatLayout.exitChat();
        AppConfig.phonenum = "";
        AppConfig.userLeftIconurl = "";
        AppConfig.userRightIconurl = "";
        AppConfig.toUserId = "";
        AppConfig.userId = "";
        time = "";
        address = "";
        EventBus.getDefault().unregister(this);
    }


    /**
     * Asks the server to start a WeChat swap with the current peer; the response is delivered to
     * handler case 1.
     */
    private void requestWxExchange() {
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("accepterId", AppConfig.toUserId);
        OkHttpUtil.doPost(getActivity(), HttpUrls.WECHATEXCHANGT_REQUEST.getUrl(), mMap, WxChangeRequestBean.class, mHandle, 1);
    }

    /**
     * Sends acceptance of exchangeId; the result arrives in handler case 2.
     */
    private void requestWxAgree() {
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("exchangeId", exchangeId);
        OkHttpUtil.doPost(getActivity(), HttpUrls.WECHATREQUEST_ARESS.getUrl(), mMap, WxChanceAgressBean.class, mHandle, 2);
    }

    /**
     * Sends refusal of exchangeId; the result arrives in handler case 3.
     */
    private void requestWxReject() {
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("exchangeId", exchangeId);
        OkHttpUtil.doPost(getActivity(), HttpUrls.WECHATREQUEST_REJECT.getUrl(), mMap, WxChangeRejectBean.class, mHandle, 3);
    }

    /***
     * 请求看房邀请
     * ***/
    private void inviteRequest(String userId) {
        // Sends the picked time, address and coordinates for the given user; uses getUrl1 of the
        // endpoint, unlike the swap calls, and reports to handler case 4.
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("userId", userId);
        mMap.put("time", time);
        mMap.put("address", address);
        mMap.put("lat", lat);
        mMap.put("lng", lng);
        OkHttpUtil.doPost(getActivity(), HttpUrls.INVITE_VIEW_REQUEST.getUrl1(), mMap, InviteBean.class, mHandle, 4);
    }

    /***
     * 查询经纪人审核状态
     * ***/
    private void checkAppStatus() {
        // GET request with no parameters; handler case 6 reads the status code and decides the
        // screen to open.
        OkHttpUtil.doGet(getActivity(), HttpUrls.EXAMINE_STATUS.getUrl1(), ChckAppStatusBean.class, mHandle, 6);
    }

    private void inviteViewHouse(String userId) {
        // Posts only the user id and the picked view-house time; handler case 5 handles the reply.
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("userId", userId);
        mMap.put("time", inviteViewHouseTime);
        OkHttpUtil.doPost(getActivity(), HttpUrls.REQUEST_VIEW_HOUSE.getUrl1(), mMap, InviteViewHouseBean.class, mHandle, 5);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the call-permission result is handled here; when granted, the same three-group
        // confirm dialog as in CheckCallPermisson is shown for mPhoneNum, otherwise a warning
        // toast explains that calling is blocked.
        if (requestCode != REQUEST_CODE_ASK_CALL_PHONE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String first = mPhoneNum.substring(0, 3) + "-";
            String middle = mPhoneNum.substring(3, 7) + "-";
            String last = mPhoneNum.substring(7, 11);
            DialogUitl.showCancelConfirm(getActivity(), first + middle + last, new DialogUitl.chooseModify() {
                @Override
                public void confirm() {
                    callPhone(mPhoneNum);
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            ToastUtil.show(getActivity(), ToastUtil.WARDING_TOAST, "打电话权限被禁止无法使用打电话");
        }
    }


    /**
     * Static nested class holding the fragment weakly, so queued HTTP results do not keep a closed
     * fragment alive. Results are dropped when the fragment is gone or detached from its activity.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference = null;

        public MyHandle(Fragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatFragment fragment = (ChatFragment) weakReference.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            // Every case ignores a null result, and on a code other than "OK" shows the server's
            // message in an error toast instead of sending a card.
            switch (msg.what) {
                // WeChat swap request accepted by the server: the new exchange id from data is
                // sent to the peer as a WechatExchangeRequest card.
                case 1:
                    if (msg.obj != null) {
                        WxChangeRequestBean mWxChangeRequestBean = (WxChangeRequestBean) msg.obj;
                        if (mWxChangeRequestBean.getCode().equals("OK")) {
                            JSONObject mJson = new JSONObject();
                            try {
                                mJson.put("type", "WechatExchangeRequest");
                                mJson.put("exchangeId", mWxChangeRequestBean.getData());
                                MessageInfo info = MessageInfoUtil.buildCustomMessage(mJson.toString());
                                fragment.mChatLayout.sendMessage(info, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, mWxChangeRequestBean.getMesg());
                        }
                    }
                    break;
                // Acceptance recorded: the card type depends on isPhoneExchange and carries both
                // sides' WeChat accounts; exchangeId is saved to preferences before the card is
                // sent.
                case 2:
                    if (msg.obj != null) {
                        WxChanceAgressBean mWxChanceAgressBean = (WxChanceAgressBean) msg.obj;
                        if (mWxChanceAgressBean.getCode().equals("OK")) {
                            try {
                                JSONObject mJson = new JSONObject();
                                mJson.put("type", fragment.isPhoneExchange ? "PhoneExchangeAccept" : "WechatExchangeAccept");
                                mJson.put("accepterWechatAccount", mWxChanceAgressBean.getData().getAccepterWechatAccount());
                                mJson.put("requesterWechatAccount", mWxChanceAgressBean.getData().getRequesterWechatAccount());
                                SharedPreferenceUtils.getInstance().saveExchangeId(fragment.exchangeId);
                                MessageInfo info = MessageInfoUtil.buildCustomMessageWx(mJson.toString());
                                fragment.mChatLayout.sendMessage(info, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, mWxChanceAgressBean.getMesg());
                        }
                    }
                    break;
                // Refusal recorded: exchangeId is saved first, then a WechatExchangeRefuse card is
                // sent.
                case 3:
                    if (msg.obj != null) {
                        WxChangeRejectBean mWxChangeRejectBean = (WxChangeRejectBean) msg.obj;
                        if (mWxChangeRejectBean.getCode().equals("OK")) {
                            SharedPreferenceUtils.getInstance().saveExchangeId(fragment.exchangeId);
                            try {
                                JSONObject mJson = new JSONObject();
                                mJson.put("type", "WechatExchangeRefuse");
                                MessageInfo info = MessageInfoUtil.buildCustomResuseWeChat(mJson.toString());
                                fragment.mChatLayout.sendMessage(info, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, mWxChangeRejectBean.getMesg());
                        }
                    }
                    break;
                // Invitation created: the invite dialog is closed and an InviteViewRequest card
                // with the new invite id is sent.
                case 4:
                    if (msg.obj != null) {
                        InviteBean mInviteBean = (InviteBean) msg.obj;
                        if (mInviteBean.getCode().equals("OK")) {
                            JSONObject mJson = new JSONObject();
                            try {
                                mJson.put("type", "InviteViewRequest");
                                mJson.put("inviteId", mInviteBean.getData());
                                DialogUitl.dialog.dismiss();
                                MessageInfo info = MessageInfoUtil.buildCustomInvite(mJson.toString());
                                fragment.mChatLayout.sendMessage(info, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, mInviteBean.getMesg());
                        }
                    }
                    break;
                // View-house request created: the picked time goes into AppConfig before the card
                // is built, then the dialog is closed and an inviteviewhouse card with the new id
                // is sent.
                case 5:
                    if (msg.obj != null) {
                        InviteViewHouseBean mInviteViewHouseBean = (InviteViewHouseBean) msg.obj;
                        if (mInviteViewHouseBean.getCode().equals("OK")) {
                            JSONObject mJson = new JSONObject();
                            AppConfig.inviteViewHouseTime = fragment.inviteViewHouseTime;
                            try {
                                mJson.put("type", "inviteviewhouse");
                                mJson.put("inviteId", mInviteViewHouseBean.getData());
                                DialogUitl.dialog.dismiss();
                                MessageInfo info = MessageInfoUtil.buildrequestViewHouse(mJson.toString());
                                fragment.mChatLayout.sendMessage(info, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, mInviteViewHouseBean.getMesg());
                        }
                    }
                    break;
                // The status is saved first. "-1" opens the failure screen, "0" shows an
                // under-review toast and "-2" offers to open the authentication screen and returns
                // before the log line; any other status only logs.
                case 6:
                    if (msg.obj != null) {
                        ChckAppStatusBean mChckAppStatusBean = (ChckAppStatusBean) msg.obj;
                        if (mChckAppStatusBean.getCode().equals("OK")) {
                            SharedPreferencesUtil.getInstance().saveStateId(mChckAppStatusBean.getData().getStatus());
                            //-1=失败,-2=未完善资料,0=正在审核中
                            if (mChckAppStatusBean.getData().getStatus().equals("-1")) {
                                fragment.getActivity().startActivity(new Intent(fragment.getActivity(), AgentExamineFailtureActivity.class));
                            } else if (mChckAppStatusBean.getData().getStatus().equals("0")) {
                                ToastUtil.show(fragment.getActivity(), ToastUtil.NORMAL_TOAST_WITHOUTICON, "您的公司信息正在审核中");
                            } else if (mChckAppStatusBean.getData().getStatus().equals("-2")) {
                                DialogUitl.authenticationDialog(fragment.getActivity(), "您的公司信息未完善", new DialogUitl.chooseModify() {
                                    @Override
                                    public void confirm() {
                                        fragment.getActivity().startActivity(new Intent(fragment.getActivity(), AgentAuthenticationActivity.class));
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                });
                                return;
                            }
                            Log.e("Status", "status---" + mChckAppStatusBean.getData().getStatus());
                        } else {

                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, mChckAppStatusBean.getMesg());
                        }
                    }
                    break;
                // Phone swap request accepted: sends a PhoneExchangeRequest card with the exchange
                // id from the same response type as case 1.
                case 7:
                    if (msg.obj != null) {
                        WxChangeRequestBean mWxChangeRequestBean = (WxChangeRequestBean) msg.obj;
                        if (mWxChangeRequestBean.getCode().equals("OK")) {
                            JSONObject mJson = new JSONObject();
                            try {
                                mJson.put("type", "PhoneExchangeRequest");
                                mJson.put("exchangeId", mWxChangeRequestBean.getData());
                                MessageInfo info = MessageInfoUtil.buildExchangePhonewMessage(mJson.toString());
                                fragment.mChatLayout.sendMessage(info, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, mWxChangeRequestBean.getMesg());
                        }
                    }
                    break;
                // Invitation details loaded: isViewHouse picks the dialog and is reset to false
                // afterwards, so the next detail request defaults to the invite dialog unless its
                // event sets it again.
                case 11:
                    if (msg.obj != null) {
                        InviteDetailBean mInviteDetailBean = (InviteDetailBean) msg.obj;
                        if (mInviteDetailBean.getCode().equals("OK")) {
                            if (fragment.isViewHouse) {
                                fragment.showDialogViewHouse(mInviteDetailBean.getData());
                            } else {
                                fragment.showDialogInviteSk(mInviteDetailBean.getData());
                            }

                            fragment.isViewHouse = false;
                        } else {
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, mInviteDetailBean.getMesg());
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Right title button: the menu offers blacklisting, refused when the stored blacklist string
     * already contains the event's id; otherwise a confirm dialog leads to addBlack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatrightIconEvent(TitleRightIconEvent mTitleRightIconEvent) {
        DialogUitl.showChatRightDialog(getActivity(), new DialogUitl.chatRightInterface() {
            @Override
            public void jrhmd() {
                if (SharedPreferenceUtils.getInstance().getBlack().contains(mTitleRightIconEvent.getId())) {
                    ToastUtil.show(getActivity(), ToastUtil.WARDING_TOAST, "此人已在黑名单列表");
                } else {
                    DialogUitl.showDialogHmd(getActivity(), new DialogUitl.chooseModify() {
                        @Override
                        public void confirm() {
                            addBlack(mTitleRightIconEvent.getId());
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Splits the id on commas, so "12,34" blacklists two users. On success the first result's
     * identifier is saved locally, the current peer's row is deleted from the local database (its
     * id must parse as an int or parseInt throws) and an event asks the conversation list to drop
     * it.
     */
    private void addBlack(String userid) {
        String[] userids = userid.split(",");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < userids.length; i++) {
            ids.add(userids[i]);
        }
        TIMFriendshipManager.getInstance().addBlackList(ids, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e("awcn.ByteArrayPool", "addBlackList err code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> result) {
                TUIKitLog.i("awcn.ByteArrayPool", "addBlackList success");
                SharedPreferenceUtils.getInstance().saveBlackList(result.get(0).getIdentifier());
                ToastUtil.show(getActivity(), ToastUtil.SUCCESS_TOAST, "加入黑名单成功");
                DBUtils.getInstance().delData(Integer.parseInt(mChatInfo.getToUserid()));
                EventBus.getDefault().post(new DeleteConversionPosition(mChatInfo.getToUserid()));
            }
        });
    }

    /**
     * Sends an addblack card naming the current peer as a custom chat message.
     */
    private void tipBlack() {
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("type", "addblack");
            mJson.put("touserId", AppConfig.toUserId);
            MessageInfo info = MessageInfoUtil.buildBlackMessage(mJson.toString());
            mChatLayout.sendMessage(info, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same endpoint as the WeChat swap but with type "mobile"; the reply is routed to case 7 so a
     * phone-swap card is sent instead.
     */
    private void requestPhoneExchange() {
        HashMap<String, String> mMap = new HashMap<>();
        mMap.put("accepterId", AppConfig.toUserId);
        mMap.put("type", "mobile");
        OkHttpUtil.doPost(getActivity(), HttpUrls.WECHATEXCHANGT_REQUEST.getUrl(), mMap, WxChangeRequestBean.class, mHandle, 7);
    }

    /**
     * Refreshes the global WeChat number on each resume, so a number set in UpdateWxActivity is
     * picked up when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppConfig.wxnum = SharedPreferencesUtil.getInstance().getWxNum();
    }


    /**
     * Shows the invitation details; its navigate button stores the destination in the static map
     * fields, checks which of the three map apps are installed and opens a chooser that routes to
     * the matching toHereBy method with the appointed address as the place name.
     */
    public void showDialogInviteSk(final InviteDetailBean.DataBean mDataBean) {
        DialogUitl.showYiFsInvite(getActivity(), mDataBean, new DialogUitl.inviteInterfaceAddress() {
            @Override
            public void addressDh() {
                LAT_MAP = mDataBean.getLat();
                LONG_MAP = mDataBean.getLng();
                isGaode = ChatFragment.isAvilible(getActivity(), "com.autonavi.minimap");
                isBaidu = ChatFragment.isAvilible(getActivity(), "com.baidu.BaiduMap");
                isTencent = ChatFragment.isAvilible(getActivity(), "com.tencent.map");
                // Non-short-circuit | evaluates all three flags; the result is the same as with
                // ||.
                if (isGaode | isBaidu | isTencent) {
                    isNone = false;
                } else {
                    isNone = true;
                }

                DialogUitl.showChooseMap(getActivity(), isGaode, isBaidu, isTencent, isNone, new DialogUitl.mapDialogCallback() {
                    @Override
                    public void gaode() {
                        toHereByGaode(mDataBean.getAppointedAddress());
                    }

                    @Override
                    public void baidu() {
                        toHereByBaidu(mDataBean.getAppointedAddress());
                    }

                    @Override
                    public void tencent() {
                        toHereByTengxun(mDataBean.getAppointedAddress());
                    }
                });
            }
        });
    }

    /**
     * View-house details need no navigation, so the dialog gets no callback.
     */
    public void showDialogViewHouse(final InviteDetailBean.DataBean mDataBean) {
        DialogUitl.showYiFsViewHouse(getActivity(), mDataBean);
    }


    /**
     * Opens the amap route scheme with the destination coordinates and name; setPackage limits the
     * Intent to that app, so startActivity throws if it cannot resolve.
     */
    public void goToNaviActivity(String lat, String lng, String name) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setPackage("com.autonavi.minimap");
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mIntent.setData(android.net.Uri.parse("androidamap://route?sourceApplication=2131624002&sname=我的位置&dlat=" + lat + "&dlon=" + lng + "&dname=" + name + "&dev=0&m=0&t=0"));
        startActivity(mIntent);
    }

    /**
     * Baidu's direction scheme with coordinates already converted by toHereByBaidu; origin is the
     * current location label.
     */
    public void goToBaiduActivity(String lat, String lng, String name) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(android.net.Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:" + name + "|latlng:" + lat
                + "," + lng + "&mode=&sy=3&index=0&target=1"));
        startActivity(mIntent);
    }

    /**
     * Tencent route planning scheme with the destination name and coordinates; the from coordinate
     * is fixed at 0,0 with a "my location" label.
     */
    public void gotoTengxun(String lat, String lng, String name) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(android.net.Uri.parse("qqmap://map/routeplan?type=&from=我的位置&fromcoord=0,0" + "&to=" + name + "&tocoord=" + lat + "," + lng + "&policy=1&referer=myapp"));
        startActivity(mIntent);
    }


    /**
     * Launches navigation when the app is installed; otherwise shows a not-installed toast and
     * opens the app store page for it.
     */
    public void toHereByGaode(String name) {
        if (isAvilible(getActivity(), "com.autonavi.minimap")) {
            goToNaviActivity(LAT_MAP, LONG_MAP, name);
        } else {
            Toast.makeText(getActivity(), "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    public void toHereByBaidu(String name) {
        // Parses the stored coordinates and converts them to Baidu's system before launching; a
        // null or non-numeric value makes parseDouble throw. The conversion runs twice, once for
        // each array index.
        if (isAvilible(getActivity(), "com.baidu.BaiduMap")) {
            goToBaiduActivity(String.valueOf(gaoDeToBaidu(Double.parseDouble(LAT_MAP), Double.parseDouble(LONG_MAP))[0]), String.valueOf(gaoDeToBaidu(Double.parseDouble(LAT_MAP), Double.parseDouble(LONG_MAP))[1]), name);
        } else {
            Toast.makeText(getActivity(), "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    public void toHereByTengxun(String name) {
        if (isAvilible(getActivity(), "com.tencent.map")) {
            gotoTengxun(LAT_MAP, LONG_MAP, name);
        } else {
            Toast.makeText(getActivity(), "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.tencent.map");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /**
     * Standard shift of amap (GCJ-02) coordinates to Baidu's system: radius and angle of (lng,
     * lat) get small sine and cosine corrections, then fixed offsets are added. Returns [lat,
     * lng]. E.g. lat 30.0, lng 120.0 comes out near 30.006 and 120.0065, moved slightly further by
     * the correction terms.
     */
    private static double[] gaoDeToBaidu(double gg_lat, double gg_lon) {
        double[] bd_lat_lon = new double[2];
        double x = gg_lon, y = gg_lat;
        // 3000 * PI / 180
        double x_pi = 52.35987755982988;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        bd_lat_lon[0] = z * Math.sin(theta) + 0.006;
        bd_lat_lon[1] = z * Math.cos(theta) + 0.0065;
        return bd_lat_lon;
    }


    /**
     * Lists every installed package name and checks for an exact match; a null list gives false.
     * Called on each navigate press and again before launching a map.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }

}
