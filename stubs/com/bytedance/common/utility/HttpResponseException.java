// Stand-in for the bytedance common utility library (com.bytedance.common.utility): thrown by
// NetworkUtils when the server answers with a status other than 2xx.
package com.bytedance.common.utility;

import java.io.IOException;

public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
