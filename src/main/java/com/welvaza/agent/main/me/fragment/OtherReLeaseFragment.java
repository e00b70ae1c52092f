/*
 * Shows one user's house videos in a three-column grid, or a no-data label when the server lists
 * no entries. loadVideo sets the user id and posts it to the video endpoint. MyHandle flattens the
 * reply into mVideoList, the same list the adapter was given in main(). userId starts as the
 * logged-in user's id.
 */
package com.welvaza.agent.main.me.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.me.adapter.OtherReLeaseItemAdapter;
import com.welvaza.agent.main.me.bean.MeReleaseBean;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class OtherReLeaseFragment extends BaseFragment {
    private RecyclerView mRlReLease;
    private String userId=SharedPreferencesUtil.getInstance().getUserid();
    /**
     * This is the same list passed to the adapter in main(). The reply handler clears and refills
     * it in place.
     */
    private ArrayList<VideoBean.DataBean.ListBean> mVideoList=new ArrayList<>();
    private OtherReLeaseItemAdapter adapter;
    private TextView mNodata;
    private Handler mHandle=new MyHandle(this);

    @Override
    protected void main() {
        mRlReLease= mRootView.findViewById(R.id.lr_me_ralease);
        mNodata= mRootView.findViewById(R.id.tv_no_data);
        mRlReLease.setLayoutManager(new GridLayoutManager(getActivity(),3));
        adapter = new OtherReLeaseItemAdapter(getActivity(),mVideoList);
        mRlReLease.setAdapter(adapter);
    }
    /**
     * Posts the current userId. The reply reaches MyHandle as what 0x01.
     */
    public void initData(){
        HashMap<String,String> map=new HashMap<>();
        map.put("userId",userId);
        OkHttpUtil.doPost(getActivity(), HttpUrls.MY_HOUSE_VIDEO.getUrl(),map, MeReleaseBean.class,mHandle, 0x01);
    }
    public void loadVideo(String userId){
        this.userId=userId;
        initData();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_release;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Holds the fragment weakly, so a reply that arrives after the fragment has been collected is
     * ignored.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference=null;
        public MyHandle(Fragment fragment){
            weakReference=new WeakReference<Fragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OtherReLeaseFragment fragment= (OtherReLeaseFragment) weakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what){
                case 0x01:
                    if(msg.obj!=null){
                        MeReleaseBean bean= (MeReleaseBean) msg.obj;
                        // Cleared first, so loading another user replaces the old videos rather
                        // than adding to them.
                        fragment.mVideoList.clear();
                        // Flattens the videos of every data entry into one list. For example,
                        // entries with 3 and 1 videos give 4 grid items. A failed reply has no data.
                        if(bean.getData()!=null) for(int i=0;i<bean.getData().size();i++) {
                            for(int j=0;j<bean.getData().get(i).getVideos().size();j++){
                                fragment.mVideoList.add(bean.getData().get(i).getVideos().get(j));
                            }
                        }
                        // mNodata is null until main() has run, which then shows the list kept here.
                        if(fragment.mNodata==null)
                            return;
                        // The adapter is refreshed before the code check, so a reply that is not
                        // OK still leaves the grid showing the cleared list.
                        fragment.adapter.notifidate(fragment.mVideoList);
                        if(bean.getCode().equals("OK")){
                            // Emptiness is judged by the number of data entries, not videos. No
                            // entries shows the no-data label and hides the grid; any entry shows
                            // the grid.
                            if(bean.getData().size()==0){
                                fragment.mNodata.setVisibility(View.VISIBLE);
                                fragment.mRlReLease.setVisibility(View.GONE);
                            }else {
                                fragment.mNodata.setVisibility(View.GONE);
                                fragment.mRlReLease.setVisibility(View.VISIBLE);
                            }
                        }else {
                            ToastUtil.show(fragment.getActivity(),ToastUtil.ERROR_TOAST,bean.getMesg());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
