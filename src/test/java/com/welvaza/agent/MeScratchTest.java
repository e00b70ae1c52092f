package com.welvaza.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.welvaza.agent.main.me.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MeScratchTest {
    private Activity open(Class<? extends Activity> c, Intent i) throws Exception {
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        for (int k = 0; k < 20; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50); }
        System.out.println("=== " + StartHost.describe(a));
        return a;
    }

    @Test
    public void screens() throws Exception {
        StartHost.startBackend();
        com.google.gson.JsonObject d = StartHost.signIn("13900000002");
        String uid = d.get("userId").getAsString();
        Class[] cs = {SettingActivity.class, PushSettingActivity.class, MePhoneActivity.class, AccountActivity.class,
                FeedBackActivity.class, NickNameActivity.class, IntroductionEditActivity.class, IntroductionUserEditActivity.class,
                UpdateWxActivity.class, VerifyPhoneActivity.class, UpdataPhoneActivity.class, EditActivity.class, UserAgentEditActivity.class,
                CompanyDetailActivity.class, BlackActivity.class, AboutMeActivity.class, PrivacyPolicyActivity.class,
                RecommendEwmActivity.class, WxPayActivity.class};
        for (Class c : cs) {
            try { open(c, new Intent(RuntimeEnvironment.getApplication(), c)); }
            catch (Throwable t) { System.out.println("=== FAIL " + c.getSimpleName() + " " + t); t.printStackTrace(System.out); }
        }
        for (Class c : new Class[]{OtherActivity.class, UserActivity.class}) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
            Bundle b = new Bundle(); b.putString("userid", uid); i.putExtra("bundle", b);
            try { open(c, i); } catch (Throwable t) { System.out.println("=== FAIL " + c.getSimpleName() + " " + t); t.printStackTrace(System.out); }
        }
        try {
            Activity main = StartHost.launch();
            main.findViewById(R.id.btn_me).performClick();
            for (int k = 0; k < 30; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50); }
            System.out.println("=== " + StartHost.describe(main));
        } catch (Throwable t) { System.out.println("=== FAIL main " + t); t.printStackTrace(System.out); }
    }
}
