/*
 * Holds the VIP privilege list for the signed-in user, fetched from the billing service with the
 * user's id and gender. fetchVipPrivileges replaces the held list and hands it to the callback,
 * and getVipPrivileges reads it back without I/O.
 */
package com.ellelor.findme.repo.cache;

import android.annotation.SuppressLint;

import com.ellelor.findme.login.LoginSession;
import com.ellelor.findme.model.Optional;
import com.ellelor.findme.model.VipPrivilegeInfo;
import com.ellelor.findme.repo.DataProvider;
import com.ellelor.findme.repo.api.BillingApi;
import com.ellelor.findme.repo.database.enrty.UserInfo;
import com.ellelor.findme.util.LogUtils;
import com.ellelor.findme.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

public class VipPrivilegeCache {

    public interface VipCallback {

        void onResult(List<VipPrivilegeInfo> list);
    }

    private List<VipPrivilegeInfo> vipPrivileges = new ArrayList<>();

    public static VipPrivilegeCache getInstance() {
        return Holder.instance;
    }

    /**
     * The callback receives the same list instance that is cached, so a later clear also empties
     * the caller's list.
     */
    private void onVipLoaded(VipCallback callback, Optional<List<VipPrivilegeInfo>> result) {
        vipPrivileges = result.get();
        if (callback != null) {
            callback.onResult(vipPrivileges);
        }
    }

    private static void logError(Throwable t) {
        LogUtils.logInfo(t.getMessage());
    }

    @SuppressLint("CheckResult")
    public void fetchVipPrivileges(VipCallback callback) {

        UserInfo user = LoginSession.getCurrentUser();
        // With no logged-in user the method returns without invoking the callback. Request errors
        // are only logged, also without a callback.
        if (user == null) {
            return;
        }
        DataProvider.getService(BillingApi.class)
                .getVipPrivilegeItems(user.getUserId(), user.getGender())
                .compose(RxUtils.ioToMainTransformer())
                .compose(RxUtils.optionalTransformer())
                .subscribe(result -> onVipLoaded(callback, result), VipPrivilegeCache::logError);
    }

    public List<VipPrivilegeInfo> getVipPrivileges() {
        // An empty list is reported as null, so callers need only a null check.
        return vipPrivileges == null || vipPrivileges.size() == 0 ? null : vipPrivileges;
    }

    public void clear() {
        // Empties the held list in place instead of replacing it.
        if (vipPrivileges != null) {
            vipPrivileges.clear();
        }
    }

    static class Holder {
        static final VipPrivilegeCache instance = new VipPrivilegeCache();
    }
}
