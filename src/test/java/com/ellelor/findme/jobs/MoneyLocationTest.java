package com.ellelor.findme.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ellelor.findme.TestApp;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.server.FindMeServer;
import com.ellelor.findme.server.ServerData;
import com.ellelor.findme.ui.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The position upload: AMap (real, with no fix on this host) on login and on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoneyAMapShadow.class)
public class MoneyLocationTest {

    @BeforeClass
    public static void server() {
        TestApp.startServer();
    }

    @After
    public void logOut() {
        MoneySupport.logOut();
    }

    /** What AMap hands its listener once it has a fix. */
    private static void fix(AMapLocationListener listener, double lat, double lng, String city) {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setCity(city);
        listener.onLocationChanged(location);
        MoneySupport.settle();
    }

    @Test
    public void thePositionReachesTheServerWhenALocationArrives() {
        // Without the location permission nothing asks AMap.
        MoneyAMapShadow.listener = null;
        String phone = TestApp.newPhone();
        UserInfo made = TestApp.newUser(phone, "pw1234", "定位", true);
        TestApp.forgetTaps();
        Intent main = TestApp.logIn(phone, "pw1234");
        MoneySupport.open(MainActivity.class, main);
        MoneySupport.settle();
        assertNull(MoneyAMapShadow.listener);
        MoneySupport.logOut();

        // Login asks AMap; with no fix yet the server has no position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ServerData.User me = MoneySupport.logInNewUser("上海");
        MoneySupport.settle();
        AMapLocationListener atLogin = MoneyAMapShadow.listener;
        assertNotNull(atLogin);
        assertNull(me.city);

        fix(atLogin, 31.23, 121.47, "上海市");
        assertEquals(31.23, me.lat, 1e-9);
        assertEquals(121.47, me.lng, 1e-9);
        assertEquals("上海市", me.city);

        // The main screen sends the location it has, and asks AMap again once it has been closed.
        me.city = null;
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MoneySupport.settle();
        assertEquals("上海市", me.city);
        first.pause().stop().destroy();

        MoneySupport.open(MainActivity.class, new Intent());
        MoneySupport.settle();
        assertNotSame(atLogin, MoneyAMapShadow.listener);
        fix(MoneyAMapShadow.listener, 39.9, 116.4, "北京市");
        assertEquals("北京市", me.city);
        assertEquals(39.9, me.lat, 1e-9);
        assertEquals(0.0, FindMeServer.data().users.get(made.getUserId()).lat, 0);

        // A failed fix (a timeout) is not kept: the main screen asks AMap again.
        MoneySupport.logOut();
        MoneySupport.logInNewUser("广州");
        MoneySupport.settle();
        AMapLocation failed = new AMapLocation("lbs");
        failed.setErrorCode(12);
        AMapLocationListener failedAt = MoneyAMapShadow.listener;
        failedAt.onLocationChanged(failed);
        MoneySupport.settle();
        MoneySupport.open(MainActivity.class, new Intent());
        MoneySupport.settle();
        assertNotSame(failedAt, MoneyAMapShadow.listener);
    }
}
