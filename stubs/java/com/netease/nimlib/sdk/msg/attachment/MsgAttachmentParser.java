// Stand-in for the NetEase NIM SDK (not served here): see com.netease.nimlib.sdk.NimStore.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Reads a custom attachment back from the text its toJson wrote. */
public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
