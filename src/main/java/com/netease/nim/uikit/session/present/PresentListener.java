/*
 * Callbacks from the present list panel for charging, giving a present and closing.
 */
package com.netease.nim.uikit.session.present;

import com.netease.nim.uikit.model.Present;

/**
 * 礼物列表事件监听
 */
public interface PresentListener {

    void onCharge();

    void onGive(Present present);

    void onClose();
}
