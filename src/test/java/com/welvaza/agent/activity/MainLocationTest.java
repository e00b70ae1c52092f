package com.welvaza.agent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.StartHost;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device's position (the AMap stand-in) → the stored city, the home tab's label and its list. */
@RunWith(RobolectricTestRunner.class)
public class MainLocationTest {
    private static final String[] KEYS = {"amap.lat", "amap.lng", "amap.city", "amap.citycode"};
    private final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();

    @Before
    public void freshStart() throws Exception {
        StartHost.startBackend();
        StartHost.reset();
    }

    @After
    public void backToTheDefaultPosition() throws Exception {
        for (String key : KEYS) {
            System.clearProperty(key);
        }
        StartHost.startBackend();
    }

    /** Puts the device at lat, lng in a city; no values: the device has no position. */
    private static void locate(String... values) {
        for (int i = 0; i < KEYS.length; i++) {
            if (i < values.length) {
                System.setProperty(KEYS[i], values[i]);
            } else {
                System.clearProperty(KEYS[i]);
            }
        }
    }

    private void assertCity(Activity main, String label, String city, String cityId) {
        assertEquals(label, ((TextView) main.findViewById(R.id.tv_area)).getText().toString());
        assertEquals(city, prefs.getCity());
        assertEquals(cityId, prefs.getCityId());
    }

    @Test
    public void mainLocation() throws Exception {
        // An approved agent whose last start was in 上海 starts in 苏州: everything follows the device.
        StartHost.approvedAgent();
        prefs.saveStateId("1");
        prefs.saveCity("上海");
        prefs.saveCityId("021");
        locate("31.299", "120.5853", "苏州", "0512");
        Activity main = StartHost.launch();

        assertCity(main, "苏州", "苏州", "0512");
        assertEquals(31.299, MyApplication.lat, 1e-9);
        assertEquals(120.5853, MyApplication.lng, 1e-9);
        String screen = StartHost.describe(main);
        assertTrue(screen, screen.contains("平江新城"));
        assertFalse(screen, screen.contains("世纪公园花园"));
    }

    @Test
    public void locationBranches() throws Exception {
        // No position: the app falls back to 上海.
        StartHost.signIn(StartHost.newMobile());
        locate();
        assertCity(StartHost.launch(), "上海", "上海", "021");

        // Not approved, another city stored: the app asks before it switches.
        locate("30.2741", "120.1551", "杭州", "0571");
        Activity main = StartHost.launch();
        assertEquals("021", prefs.getCityId());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否切换到当前城市杭州", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        ask.findViewById(R.id.btn_confirm).performClick();
        StartHost.settle();
        assertCity(main, "杭州", "杭州", "0571");

        // A first start (no city stored) takes the located city as it is.
        StartHost.reset();
        StartHost.signIn(StartHost.newMobile());
        locate("31.299", "120.5853", "苏州", "0512");
        assertCity(StartHost.launch(), "苏州", "苏州", "0512");
    }
}
