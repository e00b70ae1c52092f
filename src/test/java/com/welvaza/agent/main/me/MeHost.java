package com.welvaza.agent.main.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.main.me.fragment.MeFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Steps that several Me tests share: the Me tab, dialog taps, the album's answer. */
final class MeHost {
    private MeHost() {
    }

    /** Taps the Me tab of the main screen; the tab's view. */
    static View meTab(Activity main) {
        main.findViewById(R.id.btn_me).performClick();
        StartHost.settle();
        return fragment(main, MeFragment.class).getView();
    }

    /** The fragment of that type among these fragments and their children. */
    static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            T found = type.isInstance(f) ? type.cast(f) : f.isAdded() ? fragment(f.getChildFragmentManager().getFragments(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The fragment of that type in this activity, or in its fragments. */
    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return fragment(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a view of the dialog shown last. */
    static void tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Chooses 相册 in the picture dialog shown last, and the album answers with a picture of these bytes. */
    static void pickFromAlbum(Activity activity, String bytes) throws IOException {
        File picture = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes.getBytes("UTF-8"));
        }
        tapDialog(R.id.tv_album);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }
}
