// Stand-in for the union channel host framework (com.evdelix.union.dl_base): the result callback a
// channel answers the host through.
package com.evdelix.union.dl_base.interfaces;

import org.json.JSONObject;

public interface IDispatcherCb {
    /**
     * @param code   the result code the host expects
     * @param result the result data, may be null
     */
    void onFinished(int code, JSONObject result);
}
