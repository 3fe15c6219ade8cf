/*
 * Attachment for the present message type, carrying a Present: parseData builds it from the data
 * object through a JSON string round-trip, packData converts it back to a JSONObject, and getName
 * and getUrl expose the present's name and icon.
 */
package com.netease.nim.uikit.msg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.model.Present;

public class PresentAttachment extends DDAttachment {

    private Present present;

    public PresentAttachment() {
        super(DDAttachParser.TYPE_PRESENT);
    }

    /**
     * This is the sending side; the parser instead uses the no-argument constructor and then calls
     * parseData.
     */
    public PresentAttachment(Present present) {
        super(DDAttachParser.TYPE_PRESENT);
        this.present = present;
    }

    public String getName() {
        return present.getName();
    }

    public Present getPresent() {
        return present;
    }

    public String getUrl() {
        return present.getIcon();
    }

    @Override
    protected void parseData(JSONObject data) {
        present = JSON.parseObject(data.toJSONString(), Present.class);
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(present);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "PresentAttachment{" +
                "present=" + present +
                '}';
    }

}
