// Stand-in for the bytedance common utility library (com.bytedance.common.utility): the network
// client that HttpNetworkClient extends.
package com.bytedance.common.utility;

import java.util.Map;

public abstract class NetworkClient {
    public abstract String get(String url, Map<String, String> headers, RequestContext context)
            throws CommonHttpException;

    public abstract String post(String url, byte[] content, Map<String, String> headers, RequestContext context)
            throws CommonHttpException;
}
