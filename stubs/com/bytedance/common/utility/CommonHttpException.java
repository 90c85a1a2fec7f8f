// Stand-in for the bytedance common utility library (com.bytedance.common.utility): the failure
// NetworkClient reports, with the HTTP status (0 when none came).
package com.bytedance.common.utility;

public class CommonHttpException extends Exception {
    private final int statusCode;

    public CommonHttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
