/*
 * Hooks supplied by the host behind PresentManager: present listing and send records, sending, the
 * list panel, charging, and the FileCache key that is cleared on a version change.
 */
package com.netease.nim.uikit.session.present;

import android.app.Activity;
import android.content.Context;

import com.netease.nim.uikit.model.Present;
import com.netease.nim.uikit.model.PresentResult;

import io.reactivex.Observable;

import java.util.List;

/**
 * 礼物代理
 */
public interface PresentDelegate {

    Observable<List<Present>> listPresent();

    Observable<List<PresentResult>> listPresentRecord(String account);

    /**
     * PresentManager.send passes the entry returned by load, so its cacheFile already points at
     * the unpacked effect.
     */
    Observable<PresentLoadEntry> sendPresent(String sessionId, long uid, PresentLoadEntry present);

    PresentComponentInterface presentListView(Context context, String sessionId, PresentListener listener);

    void startChargeActivity(Context context);

    String getPresentKey();

    void onChargePrompt(int amount, Activity activity);
}
