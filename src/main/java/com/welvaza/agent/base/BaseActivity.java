package com.welvaza.agent.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.welvaza.agent.R;

/**
 * Base of the app's screens: sets the layout from getLayoutId(), then calls main().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    // The empty-state view of layouts that have one (id empty_layout_id), else null
    protected RelativeLayout mRlEmpty;
    // Path of the video a publish screen works on; read from its static handlers
    public String mVideoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mContext = this;
        mRlEmpty = findViewById(R.id.empty_layout_id);
        main();
    }

    protected abstract int getLayoutId();

    protected void main() {
    }

    /**
     * Hides the soft keyboard if it is showing for this window.
     */
    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
