/*
 * Chat input action that posts a show-list present event on the UI kit's RxBus when tapped; it
 * needs no view setup, so onInit is empty.
 */
package com.ellelor.findme.session.action;

import android.view.View;

import com.ellelor.findme.R;
import com.netease.nim.uikit.RxBus;
import com.netease.nim.uikit.event.PresentEvent;
import com.netease.nim.uikit.session.actions.BaseAction;

public class PresentAction extends BaseAction {

    public PresentAction() {
        super(R.drawable.nim_message_present_selector, R.string.im_present);
    }

    @Override
    public void onClick() {
        RxBus.get().post(new PresentEvent(PresentEvent.TYPE_SHOW_LIST, null));
    }

    @Override
    public void onInit(View view) {

    }
}
