/*
 * Account screen showing a balance figure and a list of records fetched from the account endpoint.
 * main binds the views and wires a RecyclerView to an AccountAdapter that holds the same mList
 * instance, then initData issues a GET whose parsed AccountBean comes back to MyHandle as message
 * what 1. The handler writes the balance, refills mList in place and tells the adapter to redraw;
 * a response code other than OK shows its message as an error toast.
 */
package com.welvaza.agent.main.me.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.adapter.AccountAdapter;
import com.welvaza.agent.main.me.bean.AccountBean;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mLeft;
    private TextView mTitle, mUjbSm, mUjbNum;
    private RecyclerView mRlAccount;
    private AccountAdapter accountAdapter;
    /**
     * Shared with accountAdapter, so it is cleared and refilled rather than replaced.
     */
    private List<AccountBean.DataBean.ListBean> mList = new ArrayList<>();
    /**
     * Built at field initialisation so it exists before main calls initData.
     */
    private Handler mHandle = new MyHandle(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_ujb_sm:
                DialogUitl.showUcoinDes(this);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void main() {
        super.main();
        mLeft = findViewById(R.id.iv_left);
        mTitle = findViewById(R.id.tv_title);
        mTitle.setText("我的账户");
        mLeft.setOnClickListener(this);
        mUjbSm = findViewById(R.id.tv_ujb_sm);
        mUjbNum = findViewById(R.id.tv_ujb_num);
        mRlAccount = findViewById(R.id.rl_account);
        mUjbSm.setOnClickListener(this);
        mRlAccount.setLayoutManager(new LinearLayoutManager(this));
        accountAdapter = new AccountAdapter(this, mList);
        mRlAccount.setAdapter(accountAdapter);
        initData();
    }

    private void initData() {
        // The final 1 is the message code MyHandle switches on; a different value here would go
        // unhandled.
        OkHttpUtil.doGet(this, HttpUrls.ME_ACCOUNT.getUrl1(), AccountBean.class, mHandle, 1);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private static class MyHandle extends Handler {

        /**
         * Weak so that a response arriving after the screen is gone neither keeps it in memory nor
         * touches its views.
         */
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AccountActivity activity = (AccountActivity) weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // A null payload leaves the screen as it was.
                    if (msg.obj == null)
                        return;
                    AccountBean accountBean = (AccountBean) msg.obj;
                    if (accountBean.getCode().equals("OK")) {
                        activity.mUjbNum.setText(accountBean.getData().getExtm());
                        // Clearing first keeps repeated loads from duplicating entries.
                        activity.mList.clear();
                        for (int i = 0; i < accountBean.getData().getList().size(); i++)
                            activity.mList.add(accountBean.getData().getList().get(i));
                        activity.accountAdapter.notifidate(activity.mList);
                    } else
                        ToastUtil.show(activity, ToastUtil.ERROR_TOAST, accountBean.getMesg());
                    break;
            }
        }
    }

}
