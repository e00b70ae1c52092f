/*
 * Blacklist screen built on the Tencent IM SDK. main sets up a RecyclerView over mData through
 * BlackAdapter and loads the SDK's blacklist; tapping a row opens a confirm dialog whose confirm
 * removes that contact from the blacklist. A successful removal also drops the id from the UI
 * kit's local preferences and reloads the list, so the rows shown come from a fresh getBlackList
 * result. SDK errors are logged and shown as short toasts.
 */
package com.welvaza.agent.main.me.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.utils.SharedPreferenceUtils;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.inter.OnItemClickListener;
import com.welvaza.agent.main.me.adapter.BlackAdapter;
import com.welvaza.agent.utils.DialogUitl;

import java.util.ArrayList;
import java.util.List;

public class BlackActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTitle;
    private ImageView mLeft;
    private RecyclerView mRlBlack;
    private BlackAdapter adapter;

    /**
     * Same list object the adapter was built with; each load clears and refills it in place.
     */
    private ArrayList<ContactItemBean> mData = new ArrayList<>();

    @Override
    protected void main() {
        super.main();

        mTitle = findViewById(R.id.tv_title);
        mTitle.setText("黑名单列表");
        mLeft = findViewById(R.id.iv_left);
        mLeft.setOnClickListener(this);
        mRlBlack = findViewById(R.id.rl_black);
        adapter = new BlackAdapter(this, mData);
        mRlBlack.setLayoutManager(new LinearLayoutManager(this));
        mRlBlack.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final Object bean, int position) {
                DialogUitl.showCancelConfirm(BlackActivity.this, "是否将此人移除黑名单", new DialogUitl.chooseModify() {
                    @Override
                    public void confirm() {
                        deleteBlack(((ContactItemBean)bean).getId());
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
        loadBlackListData();
    }

    private void loadBlackListData() {
        // The SDK reports back through the callback; nothing changes on screen until onSuccess or
        // onError runs.
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e("WeChat", "getBlackList err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<TIMFriend> timFriends) {
                TUIKitLog.i("WeChat", "getFriendGroups success");

                // An empty result still clears old rows, so the last removed contact disappears
                // from the screen.
                if (timFriends.size() == 0) {
                    TUIKitLog.i("WeChat", "getFriendGroups success but no data");
                    mData.clear();
                    adapter.notifidate(mData);
                    return;
                }
                mData.clear();
                for (TIMFriend friend : timFriends) {
                    ContactItemBean bean = new ContactItemBean();
                    // Each converted entry is flagged as blacklisted before being added.
                    bean.covertTIMFriend(friend).setBlackList(true);
                    mData.add(bean);
                }
                adapter.notifidate(mData);
            }

        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void deleteBlack(final String mId) {
        // The id is split on commas, so "a,b" becomes two ids removed in one SDK call; an id
        // without commas yields a one-element list.
        String[] ids = mId.split(",");
        List<String> list = new ArrayList<>();
        for (String id : ids)
            list.add(id);
        TIMFriendshipManager.getInstance().deleteBlackList(list, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e("WeChat", "deleteBlackList err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                TUIKitLog.i("WeChat", "deleteBlackList success");
                // The whole unsplit id string is passed to removeBlack, not the individual ids.
                SharedPreferenceUtils.getInstance().removeBlack(mId);
                // Reloading rebuilds mData from getBlackList rather than removing the row locally.
                loadBlackListData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_black;
    }
}
