package com.evdelix.dyb.test;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int app_name = 2131099648;
    }
}
