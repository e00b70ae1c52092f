/*
 * Shows the IM conversation list through ConversationLayout and opens ChatActivity for a tapped
 * conversation. It also offers a popup menu to pin or delete a conversation. EventBus events from
 * elsewhere delete a conversation by id or start remark editing. The remark edit updates the
 * friend on the IM server, then stores the remark (or the nickname when the remark is empty) in
 * DBUtils and refreshes that row. Registration with EventBus happens in onMessageInit() and is
 * undone in onDestroy().
 */
package com.welvaza.agent.main.message.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.event.ReMarkEvent;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.DBUtils;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.main.message.activity.ChatActivity;
import com.welvaza.agent.main.message.bean.DeleteConversionPosition;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.DpUtil;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageNewFragment extends BaseFragment {
    private ConversationLayout mConversationLayout;

    /**
     * The popup menu reads this shared action list; the pin action's label is rewritten each time
     * the menu is shown.
     */
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();
    private PopDialogAdapter mConversationPopAdapter;
    private ListView mConversationPopList;
    private PopupWindow mConversationPopWindow;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_new;
    }

    @Override
    protected void main() {
        onMessageInit();
    }


    public void onMessageInit() {
        mConversationLayout = mRootView.findViewById(R.id.conversation_layout);
        // The default layout must be initialised before the conversation list is fetched for its
        // click listener.
        mConversationLayout.initDefault();
        initPopMenuAction();
        mConversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                // Every chat opened here is one-to-one: the receiver is the conversation id, and
                // the sender id and wx number come from stored preferences.
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(TIMConversationType.C2C);
                chatInfo.setToUserid(conversationInfo.getId());
                chatInfo.setSendId(SharedPreferencesUtil.getInstance().getUserid());
                chatInfo.setChatName(conversationInfo.getTitle());
                chatInfo.setWxNum(SharedPreferencesUtil.getInstance().getWxNum());
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chatInfo", chatInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });
        // EventBus throws if the same subscriber is registered twice, so this method must run only
        // once per fragment instance.
        EventBus.getDefault().register(this);
    }

    public void startPopShow(View view, int Position, ConversationInfo conversationInfo) {
        // The menu is anchored at the row's x and at its vertical centre plus 165dp in pixels; for
        // example, y 300 and height 100 give 350 plus dp2px(165).
        showItemPopMenu(Position, conversationInfo, view.getX(), view.getY() + view.getHeight() / 2 + DpUtil.dp2px(165));
    }

    private void initPopMenuAction() {
        List<PopMenuAction> actions = new ArrayList<>();
        // The first action pins the conversation; showItemPopMenu swaps its label depending on
        // whether the conversation is already pinned.
        PopMenuAction action = new PopMenuAction();
        action.setActionName("置顶聊天");
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                mConversationLayout.setConversationTop(position, (ConversationInfo) data);
            }
        });
        actions.add(action);

        PopMenuAction delAction = new PopMenuAction();
        delAction.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                mConversationLayout.deleteConversation(position, (ConversationInfo) data);
            }
        });
        delAction.setActionName("删除聊天");
        actions.add(delAction);
        // The list contents are replaced rather than the field being reassigned, so any holder of
        // this list sees the new actions.
        mConversationPopActions.clear();
        mConversationPopActions.addAll(actions);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removePosition(DeleteConversionPosition conversionPosition) {
        // Every row of the conversation adapter whose id equals the event's id is removed.
        for (int i = 0; i < mConversationLayout.getConversationList().getAdapter().mDataSource.size(); i++) {
            if (mConversationLayout.getConversationList().getAdapter().mDataSource.get(i).getId().equals(conversionPosition.getId())) {
                mConversationLayout.deleteConversation(i, mConversationLayout.getConversationList().getAdapter().mDataSource.get(i));
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void remark(ReMarkEvent remarkEvent) {

        // Opens a dialog for the remark and saves the entered name as the friend's
        // Tag_SNS_IM_Remark field.
        DialogUitl.reMarks(getActivity(), remarkEvent.getUserId(), new DialogUitl.remarksavainterface() {
            @Override
            public void savaRemark(String name) {

                HashMap<String, Object> info = new HashMap<>();
                info.put("Tag_SNS_IM_Remark", name);
                TIMFriendshipManager.getInstance().modifyFriend(remarkEvent.getUserId(), info, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e("friend", remarkEvent.getUserId() + "remark");
                        Log.e("remark", "modifyFriend err code = " + code + ", desc = " + desc);

                    }

                    @Override
                    public void onSuccess() {
                        // Both branches store the name locally under Integer.parseInt of the user
                        // id, which throws NumberFormatException for a non-numeric id.
                        if (!name.equals("")) {
                            DBUtils.getInstance().modifyData(Integer.parseInt(remarkEvent.getUserId()), name);
                            mConversationLayout.getConversationList().getAdapter().notifityItem(remarkEvent.getPosition());
                        } else {
                            // An empty remark falls back to the user's nickname
                            List<String> list = new ArrayList<>();
                            list.add(remarkEvent.getUserId());
                            // For an empty remark the user's profile is requested and its nickname
                            // is stored instead; an error here is ignored, leaving the local name
                            // unchanged.
                            TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {


                                @Override
                                public void onError(int code, String desc) {

                                }

                                @Override
                                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                                    List<String> list = new ArrayList<>();
                                    list.add(timUserProfiles.get(0).getFaceUrl());
                                    // Only the first returned profile is used; the request lists
                                    // exactly one user id.
                                    DBUtils.getInstance().modifyData(Integer.parseInt(remarkEvent.getUserId()), timUserProfiles.get(0).getNickName());

                                    // Refreshes only the row at the position carried by the event.
                                    mConversationLayout.getConversationList().getAdapter().notifityItem(remarkEvent.getPosition());

                                }

                            });
                        }
                        Log.i("remark", "modifyFriend success");

                    }


                });
            }
        });
    }


    /**
     * popupWindow for conversationListLayout's item
     */
    private void showItemPopMenu(final int position, final ConversationInfo conversationInfo, float x, float y) {
        // With no actions there is nothing to show, so no popup is created.
        if (mConversationPopActions == null || mConversationPopActions.size() == 0) {
            return;
        }
        View conversationPop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = conversationPop.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int conPosition, long id) {
                // conPosition indexes the menu actions, while the captured position and
                // conversationInfo identify the conversation row.
                PopMenuAction action = mConversationPopActions.get(conPosition);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(position, conversationInfo);
                }
                mConversationPopWindow.dismiss();
            }
        });

        for (int i = 0; i < mConversationPopActions.size(); i++) {
            PopMenuAction action = mConversationPopActions.get(i);
            // The label is made to match this conversation's pin state, because the same action
            // objects are reused for every row.
            if (conversationInfo.isTop()) {
                if (action.getActionName().equals("置顶聊天")) {
                    action.setActionName("取消置顶");
                }
            } else {
                if (action.getActionName().equals("取消置顶")) {
                    action.setActionName("置顶聊天");
                }
            }
        }

        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);
        // The popup is placed at the given coordinates relative to mRootView.
        mConversationPopWindow = PopWindowUtil.popupWindow(conversationPop, mRootView, (int) x, (int) y);
        // The menu closes itself after 5000 ms; dismissing a popup that is no longer showing
        // returns without effect.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConversationPopWindow.dismiss();
            }
        }, 5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onMessageInit(), so events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
