package com.welvaza.agent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import com.welvaza.agent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUitlTest {

    @Test
    public void confirmClosesTheDialogAndReachesOnlyConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        DialogUitl.showCancelConfirm(activity, "是否切换?", new DialogUitl.chooseModify() {
            @Override
            public void confirm() {
                calls.append("confirm");
            }

            @Override
            public void cancel() {
                calls.append("cancel");
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.btn_confirm).performClick();

        assertEquals("confirm", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
