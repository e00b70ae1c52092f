/*
 * Builds a bottom panel inside the given root, hidden until toggle is called, with two seek bars
 * and a horizontal row of nine filter items created from a fixed list. Tapping a filter item marks
 * that bean alone as checked, updates each row item's selected state, and passes the decoded
 * filter bitmap and the bean id to the EffectListener. User drags on the seek bars pass the raw
 * progress. Events that happen before a listener is set are dropped.
 */
package com.welvaza.agent.main.record.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.main.record.bean.FilterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom panel over the record and edit screens: toggle(0) shows the beauty sliders (whitening and
 * smoothing, 0..100), toggle(1) the filter row. Changes go to the EffectListener.
 */
public class BeautyHolder {
    private final Context mContext;
    private final View mContentView;
    private final View mBeautyPanel;
    private final View mFilterPanel;
    private final LinearLayout mFilterRow;
    /**
     * Its order matches the children of mFilterRow, which refreshFilters relies on to pair bean i
     * with child i.
     */
    private final List<FilterBean> mFilters = new ArrayList<>();
    private EffectListener mEffectListener;

    public interface EffectListener {
        void onFilterChanged(Bitmap filterBitmap, int position);

        void onMeiBaiChanged(int value);

        void onMoPiChanged(int value);
    }

    public BeautyHolder(Context context, ViewGroup root) {
        mContext = context;
        // Inflating against root without attaching gives layout params of root's own type, which
        // are then reused when adding the view.
        mContentView = LayoutInflater.from(context).inflate(R.layout.view_beauty, root, false);
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        // Only a RelativeLayout root gets the bottom alignment; other roots keep the inflated
        // params as they are.
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        root.addView(mContentView, lp);
        mContentView.setVisibility(View.GONE);
        mBeautyPanel = mContentView.findViewById(R.id.ll_beauty);
        mFilterPanel = mContentView.findViewById(R.id.hs_filter);
        mFilterRow = mContentView.findViewById(R.id.ll_filter);
        ((SeekBar) mContentView.findViewById(R.id.sb_meibai)).setOnSeekBarChangeListener(new SeekListener(true));
        ((SeekBar) mContentView.findViewById(R.id.sb_mopi)).setOnSeekBarChangeListener(new SeekListener(false));

        // The first entry has filter resource 0, which chooseFilter turns into a null bitmap
        // instead of decoding a resource.
        mFilters.add(new FilterBean(0, R.mipmap.icon_filter_orginal, 0, true, "原图"));
        mFilters.add(new FilterBean(1, R.mipmap.icon_filter_langman, R.mipmap.filter_langman, "浪漫"));
        mFilters.add(new FilterBean(2, R.mipmap.icon_filter_qingxin, R.mipmap.filter_qingxin, "清新"));
        mFilters.add(new FilterBean(3, R.mipmap.icon_filter_weimei, R.mipmap.filter_weimei, "唯美"));
        mFilters.add(new FilterBean(4, R.mipmap.icon_filter_fennen, R.mipmap.filter_fennen, "粉嫩"));
        mFilters.add(new FilterBean(5, R.mipmap.icon_filter_huaijiu, R.mipmap.filter_huaijiu, "怀旧"));
        mFilters.add(new FilterBean(6, R.mipmap.icon_filter_qingliang, R.mipmap.filter_qingliang, "清凉"));
        mFilters.add(new FilterBean(7, R.mipmap.icon_filter_landiao, R.mipmap.filter_landiao, "蓝调"));
        mFilters.add(new FilterBean(8, R.mipmap.icon_filter_rixi, R.mipmap.filter_rixi, "日系"));
        for (final FilterBean bean : mFilters) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_filter, mFilterRow, false);
            ((ImageView) item.findViewById(R.id.iv_filter)).setImageResource(bean.getImgSrc());
            ((TextView) item.findViewById(R.id.tv_filter)).setText(bean.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseFilter(bean);
                }
            });
            mFilterRow.addView(item);
        }
        // Gives the row its initial selection from whichever beans start checked.
        refreshFilters();
    }

    private void chooseFilter(FilterBean chosen) {
        for (FilterBean bean : mFilters) {
            // Comparing by reference leaves only the tapped bean checked.
            bean.setChecked(bean == chosen);
        }
        refreshFilters();
        if (mEffectListener != null) {
            // Decoded again on every tap, including repeat taps on the filter already chosen; the
            // listener gets the bean's id as position, 0 to 8 here.
            Bitmap bmp = chosen.getFilterSrc() == 0 ? null : BitmapFactory.decodeResource(mContext.getResources(), chosen.getFilterSrc());
            mEffectListener.onFilterChanged(bmp, chosen.getId());
        }
    }

    private void refreshFilters() {
        for (int i = 0; i < mFilters.size(); i++) {
            // getChildAt(i) assumes the row holds at least as many children as mFilters, in the
            // same order.
            mFilterRow.getChildAt(i).setSelected(mFilters.get(i).isChecked());
        }
    }

    public void setEffectListener(EffectListener listener) {
        mEffectListener = listener;
    }

    /** 0 shows the beauty sliders, 1 the filters. */
    public void toggle(int which) {
        // Any value other than 0 or 1 hides both panels while still showing the empty container.
        mBeautyPanel.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
        mFilterPanel.setVisibility(which == 1 ? View.VISIBLE : View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        // Brought to the front so it draws over views added to root after it.
        mContentView.bringToFront();
    }

    public void hide() {
        mContentView.setVisibility(View.GONE);
    }

    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * True for the whitening bar, false for the smoothing bar; one class serves both.
         */
        private final boolean mMeiBai;

        SeekListener(boolean meiBai) {
            mMeiBai = meiBai;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made by code arrive with fromUser false and are ignored, so only user drags
            // reach the listener, as the raw progress.
            if (mEffectListener == null || !fromUser) {
                return;
            }
            if (mMeiBai) {
                mEffectListener.onMeiBaiChanged(progress);
            } else {
                mEffectListener.onMoPiChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
