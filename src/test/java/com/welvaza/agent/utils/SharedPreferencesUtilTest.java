/*
 * Checks under Robolectric that SharedPreferencesUtil.clear() empties the saved token and user id
 * and also resets the MyApplication static filter fields.
 */
package com.welvaza.agent.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvaza.agent.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void clearWipesTheLoginAndResetsTheFilterState() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.saveToken("t");
        prefs.saveUserId("42");
        // Each static is first set away from the value clear() should leave, so each assertion
        // below can only pass if clear() changed it.
        MyApplication.areaCurPositon = 3;
        MyApplication.distanceCurPositon = 2;
        MyApplication.mRegionDistanceId = "r1";
        MyApplication.cityCurPositon = 5;
        MyApplication.isChooseCity = false;

        prefs.clear();

        assertEquals("", prefs.getToken());
        assertEquals("", prefs.getUserid());
        assertEquals(-1, MyApplication.areaCurPositon);
        assertEquals(-1, MyApplication.distanceCurPositon);
        assertEquals("", MyApplication.mRegionDistanceId);
        assertEquals(0, MyApplication.cityCurPositon);
        assertTrue(MyApplication.isChooseCity);
    }
}
