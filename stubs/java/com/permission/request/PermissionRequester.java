// Stand-in for com.permission.request.PermissionRequester, an RxPermissions-style helper:
// isGranted(permission) and request(permissions...) (one Boolean: all granted), answered from the
// Activity's real permission state and request, as com.e.a.b does.
package com.permission.request;

import android.app.Activity;

import io.reactivex.Observable;

public class PermissionRequester {
    private final com.e.a.b permissions;

    public PermissionRequester(Activity activity) {
        permissions = new com.e.a.b(activity);
    }

    public boolean isGranted(String permission) {
        return permissions.a(permission);
    }

    public Observable<Boolean> request(String... permissions) {
        return this.permissions.c(permissions);
    }
}
