package com.tencent.qcloud.tim.uikit.base;

import android.app.Fragment;

/**
 * Base of the module's fragments; a platform Fragment, hosted through getFragmentManager().
 */
public class BaseFragment extends Fragment {
}
