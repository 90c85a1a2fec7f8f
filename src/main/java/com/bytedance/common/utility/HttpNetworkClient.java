/*
 * Adapts NetworkUtils to the NetworkClient get/post contract: each call returns the response body
 * decoded with the platform default charset, and any Throwable becomes a CommonHttpException
 * carrying the HTTP status, or 0 when none is known.
 */
package com.bytedance.common.utility;

import java.util.Map;

class HttpNetworkClient extends NetworkClient {
  @Override
  public String get(String url, Map<String, String> headers, RequestContext listener) throws CommonHttpException {
    try {
      return new String(NetworkUtils.httpGet(url, headers));
    } catch (Throwable e) {
      if (e instanceof HttpResponseException) {
        HttpResponseException responseException = (HttpResponseException) e;
        throw new CommonHttpException(responseException.getStatusCode(), e.getMessage());
      } else {
        throw new CommonHttpException(0, e.getMessage());
      }
    }
  }

  @Override
  public String post(String url, byte[] content, Map<String, String> headers, RequestContext listener) throws CommonHttpException {
    try {
      return new String(NetworkUtils.httpRequest(url, content, headers, "POST", true));
    } catch (Throwable e) {
      if (e instanceof HttpResponseException) {
        HttpResponseException responseException = (HttpResponseException) e;
        throw new CommonHttpException(responseException.getStatusCode(), e.getMessage());
      } else {
        throw new CommonHttpException(0, e.getMessage());
      }
    }
  }
}
