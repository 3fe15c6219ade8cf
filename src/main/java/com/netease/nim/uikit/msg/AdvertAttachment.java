/*
 * Attachment for the advert message type: parseData turns the incoming data object into an
 * AdvertMsg through a JSON string round-trip, packData converts it back to a JSONObject, and the
 * getters read the advert's fields.
 */
package com.netease.nim.uikit.msg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.model.AdvertMsg;

public class AdvertAttachment extends DDAttachment {

    private AdvertMsg advertMsg;


    public AdvertAttachment() {
        super(DDAttachParser.TYPE_ADVERT);
    }

    /**
     * Reads advertMsg, which only parseData sets, so these getters need a parsed attachment.
     */
    public String getContent() {
        return advertMsg.getContent();
    }

    public String getContentUrl() {
        return advertMsg.getImgContentUrl();
    }

    public String getImgUrl() {
        return advertMsg.getImgUrl();
    }

    public String getTitle() {
        return advertMsg.getTitle();
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = (JSONObject) JSON.toJSON(advertMsg);
        return object;
    }

    @Override
    protected void parseData(JSONObject data) {
        advertMsg = JSON.parseObject(data.toJSONString(), AdvertMsg.class);
    }

}
