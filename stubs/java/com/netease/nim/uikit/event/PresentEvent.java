// Stand-in for the NetEase NIM UIKit (not served here): a gift event on RxBus: show the list, show an effect, effect download start and end.
package com.netease.nim.uikit.event;

import com.netease.nim.uikit.model.Present;

public class PresentEvent {
    public static final int TYPE_SHOW_LIST = 1;
    public static final int TYPE_SHOW_EFFECT = 2;
    public static final int TYPE_DL_START = 3;
    public static final int TYPE_DL_END = 4;

    private final int type;
    private final String sessionId;
    private final Present present;

    public PresentEvent(int type, Present present) {
        this(type, null, present);
    }

    public PresentEvent(int type, String sessionId, Present present) {
        this.type = type;
        this.sessionId = sessionId;
        this.present = present;
    }

    public int getType() {
        return type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Present getPresent() {
        return present;
    }
}
