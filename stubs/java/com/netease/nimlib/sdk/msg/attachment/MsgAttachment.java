// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** A message attachment; the store keeps it as the text of toJson and reads it back by parsing. */
public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
