package com.ellelor.findme.jobs;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets a test see the listener that the app hands to AMap, so that it can deliver a location as
 * AMap would once it has a fix. Everything else runs in the real AMap client.
 */
@Implements(value = AMapLocationClient.class, isInAndroidSdk = false)
public class MoneyAMapShadow {

    static AMapLocationListener listener;

    @RealObject
    private AMapLocationClient real;

    @Implementation
    protected void setLocationListener(AMapLocationListener l) {
        listener = l;
        reflector(Client.class, real).setLocationListener(l);
    }

    @ForType(AMapLocationClient.class)
    interface Client {
        @Direct
        void setLocationListener(AMapLocationListener l);
    }
}
