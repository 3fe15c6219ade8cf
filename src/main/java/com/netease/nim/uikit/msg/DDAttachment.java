/*
 * Base for the custom attachments: it keeps the numeric type, fromJson passes a non-null data
 * object to the subclass's parseData, and toJson wraps the subclass's packData output in the
 * type/data envelope.
 */
package com.netease.nim.uikit.msg;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class DDAttachment  implements MsgAttachment {

    protected int type;

    public DDAttachment(int type) {
        this.type = type;
    }

    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return DDAttachParser.packData(type, packData());
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();

}
