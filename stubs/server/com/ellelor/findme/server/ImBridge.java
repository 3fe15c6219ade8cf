// Stand-in for the FindMe server's link to the NetEase IM cloud: what the server tells the IM
// service goes to the NIM stand-in's process-wide store (com.netease.nimlib.sdk.NimStore).
package com.ellelor.findme.server;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NimStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers accounts and their tokens, keeps names and avatars, and sends the custom
 * notifications the app handles: content {"id":code,"data":{...}}.
 */
final class ImBridge {

    private static final Gson GSON = new Gson();

    private ImBridge() {
    }

    static void registerAccount(String account, String token) {
        NimStore.registerAccount(account, token);
    }

    static void putUser(String account, String name, String avatar) {
        NimStore.putUser(account, name, avatar);
    }

    /** Sends code with data to the account; it waits in the store while the account is offline. */
    static void notify(String fromAccount, String toAccount, int code, Object data) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("id", code);
        content.put("data", data);
        NimStore.sendCustomNotification(fromAccount, toAccount, GSON.toJson(content), false);
    }
}
