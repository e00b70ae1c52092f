/*
 * Builds each tab as a TextView inflated from the default tab layout, or from layoutStyle when one
 * was given. The text for a position is the position-th distinct title, in order of first
 * occurrence, upper-cased. A tap is passed to the OnItemClickListener with a null first argument.
 */
package com.welvaza.agent.main.record.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.inter.OnItemClickListener;

import java.util.Arrays;
import java.util.HashSet;

public class SlidingTabsAdapter implements TabAdapter {
	private int layoutStyle = -1;
	private String[] mTitles;
	private OnItemClickListener onItemClickListener;
	private int mPosition = -1;
	private Context context;

	public SlidingTabsAdapter(Context context, String[] titles, int layoutStyle) {
		this.context = context;
		this.mTitles = titles;
		this.layoutStyle = layoutStyle;
	}

	public SlidingTabsAdapter(String[] titles) {
		this.mTitles = titles;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public View getView(final int position) {
		final TextView item;

		if (layoutStyle == -1) {
			// Inflates with the application instance from MyApplication, not the context field,
			// and with no parent.
			item = (TextView) LayoutInflater.from(MyApplication.sInstance).inflate(R.layout.lib_base_tabs, null);
		} else {
			item = (TextView) LayoutInflater.from(MyApplication.sInstance).inflate(layoutStyle, null);
		}
		// Duplicates are removed on every call: {A, B, A, C} gives {A, B, C}, so position 3 keeps
		// the layout's own text.
		HashSet<String> hs = new HashSet<String>(Arrays.asList(mTitles));
		String[] titles = new String[hs.size()];
		int mIndex = 0;
		for (int i = 0; i < mTitles.length; i++) {
			// remove returns true only the first time a title is met, so later repeats are skipped
			// and the order is kept.
			if (hs.remove(mTitles[i])) { // 只保留元素名首次出现的位置
				titles[mIndex++] = mTitles[i];
			}
		}
		if (position < titles.length) {
			item.setText(titles[position].toUpperCase());
		}
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemClickListener.onItemClick(null, position);
			}
		});

		return item;
	}

}
