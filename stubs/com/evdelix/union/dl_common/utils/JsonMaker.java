// Stand-in for the union channel host framework (com.evdelix.union.dl_common): builds the JSON a
// channel answers the host with.
package com.evdelix.union.dl_common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    /** The login answer: one key per argument. */
    public static JSONObject makeLoginResponse(String uid, String name, String sessionID, String channelId,
                                               boolean isSwitchAccount, String extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("sessionID", sessionID);
            json.put("channelId", channelId);
            json.put("isSwitchAccount", isSwitchAccount);
            json.put("extra", extra);
        } catch (JSONException e) {
            LogUtil.d("makeLoginResponse: " + e);
        }
        return json;
    }
}
