package com.welvaza.agent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void finishAllActivityFinishesEveryOpenActivityOnly() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        closed.pause().stop().destroy();

        MyApplication.finishAllActivity();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        // A destroyed activity is no longer tracked
        assertFalse(closed.get().isFinishing());
    }
}
