/*
 * Hosts a two-tab pager of child fragments above a row that shows two counts. main() finds the
 * views, attaches the pager adapter, links the tabs to the pager and registers with the default
 * EventBus, staying registered until onDestroy. The counts arrive as FlashAcceptSize events, which
 * ContactLeaseFragment posts after each successful list load. They are applied on the main thread,
 * so the views can be updated directly.
 */
package com.welvaza.agent.main.contact.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.main.contact.event.FlashAcceptSize;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends BaseFragment {
    private TabLayout tableLayout;
    private ViewPager viewPager;
    private ContactSaleFragment contactSaleFragment;
    private ContactLeaseFragment contactLeaseFragment;
    private TextView mAcceptVideo;
    private TextView mAcceptSize;
    private LinearLayout mLlDaili;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    protected void main() {
        contactSaleFragment = new ContactSaleFragment();
        contactLeaseFragment = new ContactLeaseFragment();
        tableLayout = mRootView.findViewById(R.id.tab_layout);
        viewPager = mRootView.findViewById(R.id.mViewPager);
        mAcceptVideo = mRootView.findViewById(R.id.tv_acceptedVideos);
        mAcceptSize = mRootView.findViewById(R.id.tv_acceptSize);
        mLlDaili = mRootView.findViewById(R.id.ll_daili);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        viewPager.setAdapter(new TablayoutAdapters(getChildFragmentManager()));
        // setupWithViewPager creates one tab per adapter page, with titles from getPageTitle, so
        // the tab read by getTabAt(0) below already exists.
        tableLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tableLayout.getTabAt(0).select();
        tableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Registration comes last in main() and is undone in onDestroy; an event posted before
        // this point is not received.
        EventBus.getDefault().register(this);
    }

    /**
     * 接受线索的数量
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashAcceptSize(FlashAcceptSize event) {
        // Both counts must be non-null to show the row; a response carrying only one of them hides
        // the whole row rather than showing one blank field.
        if (event.getAcceptedVideos() != null && event.getAcceptSize() != null) {
            mLlDaili.setVisibility(View.VISIBLE);
            mAcceptSize.setText(event.getAcceptSize());
            mAcceptVideo.setText(event.getAcceptedVideos());
        } else {
            mLlDaili.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initSignin() {

    }

    class TablayoutAdapters extends FragmentPagerAdapter {

        public TablayoutAdapters(FragmentManager fm) {
            super(fm);
        }

        /**
         * The pager calls getItem only when it has no fragment at that position yet. It returns
         * the instances built in main(), creating one only if its field is null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    notifyDataSetChanged();
                    if (contactSaleFragment == null) {
                        contactSaleFragment = new ContactSaleFragment();
                    }
                    return contactSaleFragment;
                case 1:
                    notifyDataSetChanged();
                    if (contactLeaseFragment == null) {
                        contactLeaseFragment = new ContactLeaseFragment();
                    }
                    return contactLeaseFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two cases in getItem and getPageTitle; positions
            // are therefore only 0 and 1, so the null return in getItem is not reached.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "出售";
                case 1:
                    return "出租";
                default:
                    return "";

            }
        }
    }

}
