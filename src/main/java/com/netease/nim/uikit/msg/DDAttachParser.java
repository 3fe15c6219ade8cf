/*
 * Turns a custom message's JSON string into an attachment and defines the envelope the attachments
 * share: an object with a numeric "type" and an optional "data" object. parse picks the subclass
 * by type and hands it "data", while DDAttachment.toJson builds the same envelope through
 * packData.
 */
package com.netease.nim.uikit.msg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class DDAttachParser implements MsgAttachmentParser {
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATA = "data";

    public static final int TYPE_PRESENT = 1000;
    public static final int TYPE_ADVERT = 10000;
    public static final int TYPE_MATCH = 10001;

    public DDAttachParser() {
    }

    /**
     * Leaves out the data key when data is null, so a DefaultAttachment serialises as just
     * {"type":N}.
     */
    protected static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }

        return object.toString();
    }

    @Override
    public MsgAttachment parse(String content) {
        DDAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(content);
            int type = object.getIntValue(KEY_TYPE);
            switch (type) {
                case TYPE_PRESENT:
                    attachment = new PresentAttachment();
                    break;
                case TYPE_ADVERT:
                    attachment = new AdvertAttachment();
                    break;
                case TYPE_MATCH:
                    attachment = new MatchAttachment();
                    break;

                default:
                    attachment = new DefaultAttachment(type);
                    break;

            }

            JSONObject data = object.getJSONObject(KEY_DATA);
            // Example: {"type":10000,"data":{"title":"t"}} yields an AdvertAttachment titled t.
            // Exceptions are swallowed, so one thrown before a subclass is picked, such as on
            // unparseable content, makes the result null.
            attachment.fromJson(data);
        } catch (Exception e) {
        }

        return attachment;
    }

}
