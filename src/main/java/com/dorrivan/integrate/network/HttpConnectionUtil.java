/*
 * Sends one form-encoded GET or POST and returns the body as text through a callback. asyncConnect
 * starts a new thread per call. connect encodes the params and puts them in the query for GET or
 * in the body for POST, requires HTTP 200, and reads the whole body as UTF-8. Any IOException
 * inside connect, including a malformed URL, a timeout or another status code, becomes onFault;
 * otherwise onComplete gets the body and the custom object.
 */
package com.dorrivan.integrate.network;

import com.dorrivan.integrate.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encoded HTTP for the integrate layer. The request runs on a background thread and the
 * callback is called on that thread.
 */
public class HttpConnectionUtil {

    /**
     * Used for connecting and for each read, so a slow but steady reply can take longer than this
     * in total.
     */
    private static final int TIMEOUT = 10 * 1000;

    public enum HttpMethod {
        GET, POST
    }

    public interface HttpConnectionCallback {
        /**
         * The request could not be made, or the answer was not HTTP 200.
         */
        void onFault();

        void onComplete(String response, Object custom);
    }

    /**
     * Sends params URL-encoded (UTF-8) as the query of a GET or the body of a POST; custom is
     * handed back unchanged with the answer.
     */
    public static void asyncConnect(final String url, final Map<String, Object> params, final HttpMethod method,
                                    final Object custom, final HttpConnectionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = connect(url, params, method);
                } catch (IOException e) {
                    LogUtil.e("http fault: " + url + " " + e);
                    callback.onFault();
                    return;
                }
                // Kept outside the try, so an exception thrown by onComplete is not turned into
                // onFault.
                callback.onComplete(response, custom);
            }
        }).start();
    }

    private static String connect(String url, Map<String, Object> params, HttpMethod method) throws IOException {
        String query = encodeParams(params);
        String target = url;
        // An empty query leaves the URL as it is. "a?x=1" with "k=v" gives "a?x=1&k=v", and "a"
        // gives "a?k=v".
        if (method == HttpMethod.GET && query.length() > 0) {
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                // Encoded first so that the fixed length below is a byte count;
                // setFixedLengthStreamingMode requires exactly that many bytes to be written.
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on every thrown exception.
            conn.disconnect();
        }
    }

    /**
     * A null value is sent as the text "null".
     */
    private static String encodeParams(Map<String, Object> params) throws IOException {
        // A null or empty map gives "". Pairs follow the map's iteration order, so a HashMap
        // yields no fixed order; {"a": "x y"} becomes "a=x+y".
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
