/*
 * Shows a chat by handing the ChatInfo from the starting Intent to a new ChatFragment and placing
 * it in the layout's container.
 */
package com.welvaza.agent.main.message.activity;

import android.os.Bundle;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.main.message.fragment.ChatFragment;

/**
 * The chat screen: hosts ChatFragment with the ChatInfo it is started with (extra "chatInfo").
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void main() {
        super.main();
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        // The extra is passed on as it came, so if the starter sent none the fragment gets a null
        // "chatInfo".
        bundle.putSerializable("chatInfo", getIntent().getSerializableExtra("chatInfo"));
        fragment.setArguments(bundle);
        // replace, not add, so a fragment the system restores into the container on recreation is
        // swapped out instead of stacked under the new one.
        getFragmentManager().beginTransaction().replace(R.id.chat_fragment_container, fragment).commit();
    }
}
