/*
 * Inflates the shared title bar layout into this LinearLayout and keeps its title text and its
 * left and right click groups. Callers set the title and the two click listeners after
 * construction, and getRightGroup lets the host reach the right group directly.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;

/**
 * A title bar: back on the left, the title, and a right group with the more icon.
 */
public class TitleBarLayout extends LinearLayout {
    private View mLeftGroup;
    private View mRightGroup;
    private TextView mTitle;

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's views as children, which is why the
        // three findViewById lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.title_bar_layout, this);
        mLeftGroup = findViewById(R.id.page_title_left_group);
        mRightGroup = findViewById(R.id.page_title_right_group);
        mTitle = findViewById(R.id.page_title);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        mLeftGroup.setOnClickListener(listener);
    }

    public void setOnRightClickListener(OnClickListener listener) {
        mRightGroup.setOnClickListener(listener);
    }

    public View getRightGroup() {
        return mRightGroup;
    }
}
