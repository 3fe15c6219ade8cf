// Stand-in for the NetEase NIM UIKit (not served here): a message view holder of a picture thumbnail, and the thumbnails' size.
package com.netease.nim.uikit.session.viewholder;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {
    /** The longer edge of a thumbnail in px: about half the screen's shorter side. */
    public static int getImageMaxEdge() {
        return (int) (0.515 * ScreenUtil.screenMin);
    }
}
