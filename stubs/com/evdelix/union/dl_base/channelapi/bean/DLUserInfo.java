// Stand-in for the union channel host framework (com.evdelix.union.dl_base): the logged-in user a
// channel keeps.
package com.evdelix.union.dl_base.channelapi.bean;

public class DLUserInfo {
    public String uid;
    public String name;
    public String sessionID;

    /** The session id is not printed. */
    @Override
    public String toString() {
        return "DLUserInfo{uid=" + uid + ", name=" + name + ", sessionID="
                + (sessionID == null ? "null" : "<hidden>") + "}";
    }
}
