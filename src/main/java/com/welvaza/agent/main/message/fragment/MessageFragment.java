/*
 * Hosts two tab pages in a ViewPager linked to a TabLayout: position 0 is MessageNewFragment and
 * position 1 is MessageDynamicFragment. The pager adapter creates each child lazily and caches it
 * in a public field, so later calls reuse the same instance.
 */
package com.welvaza.agent.main.message.fragment;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseFragment;
import com.welvaza.agent.utils.SharedPreferencesUtil;

public class MessageFragment extends BaseFragment {
    private TabLayout tableLayout;
    private ViewPager viewPager;
    /**
     * One instance per tab, filled on first use by getItem() and reachable from outside through
     * these public fields.
     */
    public MessageNewFragment messageNewFragment;
    public MessageDynamicFragment messageDynamicFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }



    @Override
    protected void main() {
        tableLayout = mRootView.findViewById(R.id.tab_layout);
        viewPager = mRootView.findViewById(R.id.mViewPager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new TablayoutAdapters(getChildFragmentManager()));
        viewPager.setCurrentItem(0);
        // A limit of 2 is at least the page count minus one, so once both pages are created
        // neither is destroyed when the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        tableLayout.setupWithViewPager(viewPager);
        tableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    if (!SharedPreferencesUtil.getInstance().getStateId().equals("1")) {
                        return;
                    }

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * A FragmentPagerAdapter keeps pages in the manager and asks getItem() only for a position
     * whose fragment is not already attached.
     */
    class TablayoutAdapters extends FragmentPagerAdapter {
        FragmentManager manager;

        public TablayoutAdapters(FragmentManager fm) {
            super(fm);
            manager = fm;
        }


        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    notifyDataSetChanged();
                    // The cached instance is reused if present, so a repeated getItem() for the
                    // same position returns the same fragment.
                    if (messageNewFragment == null) {
                        messageNewFragment = new MessageNewFragment();
                    }
                    fragment = messageNewFragment;
                    break;
                case 1:
                    notifyDataSetChanged();
                    if (messageDynamicFragment == null) {
                        messageDynamicFragment = new MessageDynamicFragment();
                    }
                    fragment = messageDynamicFragment;

                    break;

            }
            return fragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            // This count must match the cases in getItem() and getPageTitle(); any position
            // outside 0 and 1 would get a null fragment.
            return 2;

        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "消息";
                case 1:
                    return "动态";

            }
            // Fallback title for positions without a case.
            return "";
        }

    }
}
