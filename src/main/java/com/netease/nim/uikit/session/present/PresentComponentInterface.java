/*
 * Contract for a present panel that supplies its view and follows the host's resume and pause.
 */
package com.netease.nim.uikit.session.present;

import android.view.View;

public interface PresentComponentInterface {

    View getView();

    void onResume();

    void onPause();
}
