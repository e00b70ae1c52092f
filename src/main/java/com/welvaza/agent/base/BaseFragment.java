/*
 * Gives fragments a common setup. onAttach keeps the context, and onCreateView inflates
 * getLayoutId(), stores it in mRootView and calls main() before returning the view. That order
 * lets subclasses find their views through mRootView inside main().
 */
package com.welvaza.agent.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: inflates getLayoutId() into mRootView, then calls main().
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to the container
        // itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        main();
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected void main() {
    }
}
