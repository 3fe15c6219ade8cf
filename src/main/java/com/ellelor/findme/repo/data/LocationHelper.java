/*
 * Gets a single device location through the AMap client, keeps the last successful fix and hands
 * it to callbacks. requestLocation returns false when permission is missing. Otherwise it queues
 * the callback, then either answers every queued callback from the cached fix or starts one
 * locating run. The locating flag keeps overlapping requests to one run, and onLocationReceived
 * answers and empties the queue when the result arrives.
 */
package com.ellelor.findme.repo.data;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.ellelor.findme.repo.AppSession;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {
    private static LocationHelper instance;

    /**
     * Last fix with error code 0; null before the first success, after a failed attempt and after
     * clearLocation.
     */
    private AMapLocation location;

    private boolean locating;

    /**
     * Callbacks waiting for the next fix; the list is emptied each time a fix is handed out.
     */
    private List<LocationCallback> pendingListeners = new ArrayList<>();

    public interface LocationCallback {
        void onLocated(AMapLocation location);
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Callbacks get the location exactly as delivered, even when it is null or has a non-zero
     * error code; only a successful fix is cached.
     */
    private void onLocationReceived(AMapLocation location) {
        this.location = (location != null && location.getErrorCode() == 0) ? location : null;
        for (LocationCallback callback : pendingListeners) {
            callback.onLocated(location);
        }
        pendingListeners.clear();
        locating = false;
    }

    private boolean hasPermission() {
        // Below Android M, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        // Only coarse location is checked.
        if (AppSession.getAppContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh client for each run and asks for one high-accuracy result with an address;
     * the listener stops and destroys the client after that result.
     */
    private void startLocating() {
        AMapLocationClient client = new AMapLocationClient(AppSession.getAppContext());
        AMapLocationClientOption options = new AMapLocationClientOption();
        client.setLocationListener(location -> {
            onLocationReceived(location);
            client.stopLocation();
            client.onDestroy();
        });
        options.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        options.setOnceLocation(true);
        options.setOnceLocationLatest(true);
        options.setNeedAddress(true);
        client.setLocationOption(options);
        client.startLocation();
    }

    /**
     * 尝试请求下位置, 如果有, 则会从回调中返回位置
     * @return 未获取到权限则返回false
     */
    public boolean requestLocation(LocationCallback callback) {
        if (!hasPermission()) return false;

        if (callback != null) {
            pendingListeners.add(callback);
        }

        // With a cached fix, every queued callback, including ones left by earlier requests, is
        // called synchronously before this method returns.
        if (location != null) {
            for (LocationCallback callback2 : pendingListeners) {
                callback2.onLocated(location);
            }
            pendingListeners.clear();
        } else {
            if (!locating) {
                // The no-argument Handler binds to the calling thread's Looper, so that thread
                // needs one; startLocating then runs on a later turn of its loop.
                new Handler().post(() -> startLocating());
            }
            locating = true;
        }

        return true;
    }

    /** 清除上一个位置 */
    public void clearLocation() {
        location = null;
    }
}
