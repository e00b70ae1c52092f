/*
 * Hosts the IM UIKit conversation list and opens a one-to-one chat when a conversation is tapped.
 * The chat's ChatInfo takes the peer and title from the tapped conversation, and the sender id and
 * wxNum from SharedPreferencesUtil. An optional list bean from the "videolistbean" extra adds
 * price, agent, cover, video and house fields. Long-pressing a conversation computes a screen
 * position and shows a popup menu built from mConversationPopActions. The menu's pin label follows
 * the conversation's pinned state, and the menu closes itself after five seconds.
 */
package com.welvaza.agent.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.main.message.activity.ChatActivity;
import com.welvaza.agent.utils.DpUtil;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversionActivity extends BaseActivity {
    /**
     * Actions offered in the long-press menu; showItemPopMenu returns early while this list is
     * empty.
     */
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();
    private ConversationLayout mConversationLayout;
    private PopDialogAdapter mConversationPopAdapter;
    private PopupWindow mConversationPopWindow;
    private ListView mConversationPopList;
    /**
     * Set from the Intent at the end of main; taps that arrive later read it to attach video
     * details to the chat.
     */
    private VideoBean.DataBean.ListBean listBean;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversion;
    }

    @Override
    protected void main() {
        super.main();
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView mTitle = findViewById(R.id.tv_title);
        mTitle.setText("消息");
        mConversationLayout = findViewById(R.id.conversation_layout);
        mConversationLayout.initDefault();

        mConversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                ChatInfo chatInfo = new ChatInfo();
                // Every chat opened here is C2C, with the conversation id used as the peer's user
                // id.
                chatInfo.setType(TIMConversationType.C2C);
                chatInfo.setToUserid(conversationInfo.getId());
                chatInfo.setChatName(conversationInfo.getTitle());
                chatInfo.setSendId(SharedPreferencesUtil.getInstance().getUserid());
                chatInfo.setWxNum(SharedPreferencesUtil.getInstance().getWxNum());
                // Without a list bean, only the user fields are set here and the video fields are
                // left untouched.
                if (listBean != null) {
                    chatInfo.setPrice(listBean.getPrice());
                    chatInfo.setAgentId(listBean.getAgentId());
                    chatInfo.setBgUrl(listBean.getCoverUrl());
                    chatInfo.setVideoType(listBean.getType());
                    chatInfo.setVideoUrl(listBean.getVideoTranscodeUrl());
                    chatInfo.setAddress(listBean.getHouseName());
                    chatInfo.setVideoId(listBean.getVideoId());
                }

                Intent intent = new Intent(ConversionActivity.this, ChatActivity.class);
                intent.putExtra("chatInfo", chatInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });

        mConversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo conversationInfo) {
                startPopShow(view, position, conversationInfo);
            }
        });
        // Both the bundle and its entry are checked, so a launch without them just leaves listBean
        // null.
        if (getIntent().getBundleExtra("bundle") != null && getIntent().getBundleExtra("bundle").getSerializable("videolistbean") != null) {
            listBean = (VideoBean.DataBean.ListBean) getIntent().getBundleExtra("bundle").getSerializable("videolistbean");
        }
    }

    public void startPopShow(View view, int index, ConversationInfo conversationInfo) {
        float x = view.getX();
        // Places the menu at the row's x, and at its y plus half its height plus 165 dp. Example:
        // y 300 and height 200 give 300 + 100 + dp2px(165). getHeight()/2 is integer division, so
        // a height of 201 also adds 100.
        float y = view.getY() + view.getHeight() / 2 + DpUtil.dp2px(165);
        showItemPopMenu(view, index, conversationInfo, x, y);

    }

    private void showItemPopMenu(final View view, final int index, final ConversationInfo conversationInfo, float x, float y) {
        if (mConversationPopActions == null || mConversationPopActions.size() == 0) {
            return;
        }

        View popView = LayoutInflater.from(this).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = popView.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list position maps straight into mConversationPopActions because the adapter
                // below is given that same list.
                PopMenuAction action = mConversationPopActions.get(position);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(index, conversationInfo);
                }
                mConversationPopWindow.dismiss();
            }
        });
        for (int i = 0; i < mConversationPopActions.size(); ++i) {
            PopMenuAction action = mConversationPopActions.get(i);
            // Rewrites labels on the shared action objects so the text matches the pressed
            // conversation: pinned ones get the unpin label, the others the pin label.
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
        // x and y are cast to int here, dropping any fraction.
        mConversationPopWindow = PopWindowUtil.popupWindow(popView, view, (int) x, (int) y);
        // Closes the menu after 5000 ms even if no action was chosen.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConversationPopWindow.dismiss();
            }
        }, 5000);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
