/*
 * Attachment for the match message type, carrying a MatchMsg: parseData builds it from the data
 * object through a JSON string round-trip, packData converts it back to a JSONObject for sending,
 * and getName and getUrl expose its nickname and avatar.
 */
package com.netease.nim.uikit.msg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.model.MatchMsg;

public class MatchAttachment extends DDAttachment {

    private MatchMsg matchMsg;

    public MatchAttachment (){
        super(DDAttachParser.TYPE_MATCH);
    }


    /**
     * This is the sending side; the parser uses the no-argument constructor and then calls
     * parseData.
     */
    public MatchAttachment(MatchMsg msg) {
        super(DDAttachParser.TYPE_MATCH);
        matchMsg = msg;
    }

    public MatchMsg getMatchMsg() {
        return matchMsg;
    }

    public String getName() {
        return matchMsg.getNickname();
    }

    public String getUrl() {
        return matchMsg.getAvatar();
    }

    @Override
    protected void parseData(JSONObject data) {
        matchMsg = JSON.parseObject(data.toJSONString(), MatchMsg.class);
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(matchMsg);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "MatchAttachment{" +
                "matchMsg=" + matchMsg +
                '}';
    }

}
