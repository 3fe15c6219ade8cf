/*
 * Fallback for unknown types: it keeps only the type, ignores any data and serialises without a
 * data key.
 */
package com.netease.nim.uikit.msg;

import com.alibaba.fastjson.JSONObject;

public class DefaultAttachment extends DDAttachment {

    DefaultAttachment(int type) {
        super(type);
    }

    @Override
    protected void parseData(JSONObject data) {
    }

    @Override
    protected JSONObject packData() {
        return null;
    }
}
