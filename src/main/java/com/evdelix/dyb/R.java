package com.evdelix.dyb;

/**
 * Class which holds all resource references for the android app.
 */
public final class R {

    public static final class string {
        public static final int app_name = 0x7f060000;
    }

}
