/*
 * Sends the SDK's HTTP requests over HttpURLConnection and formats parameter maps and their
 * signatures. get and post share two static fields that throttle repeats. A call whose target
 * matches the previous one (the URL, or the URL plus body for post) and comes less than 60 units
 * of SecurityUtil.currentTime() later gets a local 401 JSON reply without any network access. Both
 * methods return the raw body on HTTP 200 and otherwise a JSON object with status and info fields.
 * buildUrl and sign turn a map into a query or body string and an MD5 digest, while download
 * fetches raw bytes without throttling.
 */
package com.dorrivan.gamecenter.sdk.net;

import android.text.TextUtils;

import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.util.AppPreferences;
import com.dorrivan.gamecenter.sdk.util.Logger;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.dorrivan.gamecenter.sdk.util.SecurityUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP访问工具类
 */
public class HttpClient {
    /**
     * Target of the last finished get or post; for post it holds the URL with the body appended. A
     * get and a post therefore only share a key when the post body is empty.
     */
    private static String lastUrl = "";
    /**
     * Starts at 0, so the first call passes whenever the current time value is 60 or more.
     */
    private static int lastRequestTime = 0;


    public static String get(String url) {
        HttpURLConnection conn = null;

        int code = 0;
        String message = "";
        try {
            int now = Integer.parseInt(SecurityUtil.currentTime());
            int period = 60;

            // Example: a repeat of the same URL at now=1000, after a request stamped at 970, gives
            // 30 < 60 and returns the 401 reply. At 1030 the gap is 60, and the request goes out.
            if(now - lastRequestTime < period && TextUtils.equals(lastUrl, url)) {
                JSONObject result = new JSONObject();
                result.put("status", 401);
                // The message comes from the current activity's resources. If getActivity()
                // returns null, the exception is caught below and reported as status 0 instead of
                // 401.
                result.put("info", DybSdkMatrix.getActivity().getResources().getString(ResourceHelper.getStringId("operation_too_often")));

                return result.toString();
            }

            URL getUrl = new URL(url);
            conn = (HttpURLConnection)getUrl.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // getResponseCode connects and sends the request; a failure here leaves code at 0.
            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = "";
                StringBuffer buffer = new StringBuffer();

                // Each line is re-terminated with "\n", so a non-empty body always ends in a
                // newline and "\r\n" endings become "\n".
                while ((line = br.readLine()) != null) {
                    buffer = buffer.append(line);
                    buffer = buffer.append("\n");
                }

                message = buffer.toString();
                Logger.logInfo("http get response=" + message);

                // The stamp is taken after the body is read, so the 60-unit window starts when the
                // request completes.
                lastUrl = url;
                lastRequestTime = Integer.parseInt(SecurityUtil.currentTime());

                return message;
            } else {
                // A non-200 reply returns the HTTP status code with its reason phrase as info.
                message = conn.getResponseMessage();
            }
        } catch (Exception e) {
            // a failure while handling a successful response is reported with status 0
            if (code == HttpURLConnection.HTTP_OK) {
                code = 0;
            }
            e.printStackTrace();
            message = e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        JSONObject result = new JSONObject();

        try {
            result.put("status", code);
            result.put("info", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Failures are stamped too, so repeating a failed URL within the window is also throttled.
        lastUrl = url;
        lastRequestTime = Integer.parseInt(SecurityUtil.currentTime());

        return result.toString();
    }

    /**
     * Returns the whole body as bytes on HTTP 200; any other status or any exception returns null.
     * No throttle state is read or changed.
     */
    public static byte[] download(String url) {
        HttpURLConnection conn = null;

        try {
            URL getUrl = new URL(url);
            conn = (HttpURLConnection)getUrl.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((count = is.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }

                os.close();
                is.close();

                byte[] data = os.toByteArray();

                Logger.logInfo("http download file success! url=" + url);

                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    public static String post(String url, String s) {
        HttpURLConnection conn = null;

        int code = 0;
        String message = "";
        try {
            int now = Integer.parseInt(SecurityUtil.currentTime());
            int period = 60;

            // The key joins URL and body, so different bodies to one URL go through, while the
            // same pair within 60 units is throttled.
            if (now - lastRequestTime < period && TextUtils.equals(lastUrl, url + s)) {
                JSONObject result = new JSONObject();
                result.put("status", 401);
                result.put("info", DybSdkMatrix.getActivity().getResources().getString(ResourceHelper.getStringId("operation_too_often")));

                return result.toString();
            }

            Logger.logInfo("http post url=" + url);

            URL postUrl = new URL(url);
            conn = (HttpURLConnection)postUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length. This must be set before the output stream is opened.
            conn.setChunkedStreamingMode(0);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            OutputStream os = conn.getOutputStream();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The body is sent as given, encoded as UTF-8, so s must already be in form format,
            // such as what buildUrl returns for an empty url.
            bw.write(s);
            bw.flush();
            bw.close();
            os.close();
            // Closing the writer above ends the chunked body before the response is requested.
            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = "";
                StringBuffer buffer = new StringBuffer();

                while ((line = br.readLine()) != null) {
                    buffer = buffer.append(line);
                    buffer = buffer.append("\n");
                }

                message = buffer.toString();
                Logger.logInfo("http post response = " + message);

                lastUrl = url + s;
                lastRequestTime = Integer.parseInt(SecurityUtil.currentTime());

                return message;
            } else {
                message = conn.getResponseMessage();
            }
        } catch (Exception e) {
            // a failure while handling a successful response is reported with status 0
            if (code == HttpURLConnection.HTTP_OK) {
                code = 0;
            }
            e.printStackTrace();
            message = e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        JSONObject result = new JSONObject();

        try {
            result.put("status", code);
            result.put("info", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        lastUrl = url + s;
        lastRequestTime = Integer.parseInt(SecurityUtil.currentTime());

        return result.toString();
    }

    /**
     * Returns "" when url or map is null or the map is empty. An empty url yields only the
     * parameter string; otherwise "?" is added unless url already ends with it. Example: url
     * "a.php" and a map iterating k=1 then m=2, with values unchanged by stripSpecialChars, gives
     * "a.php?k=1&m=2". Pair order is the map's iteration order.
     */
    public static String buildUrl(String url, Map<String, Object> map) {
        StringBuilder parambuilder = new StringBuilder();
        String key;
        String value;

        if (null == url || null == map || 0 == map.size())
            return "";

        for (String s : map.keySet()) {
            key = s;
            // String.valueOf turns a null value into the text "null", so null entries are sent as
            // that word rather than dropped.
            value = AppPreferences.stripSpecialChars(String.valueOf(map.get(key)));
            Logger.logInfo("buildUrlOrParams " + key + "=" + value);
            if (!TextUtils.isEmpty(url)) {
                // Only for a non-empty url and an empty value is the value replaced by
                // URLEncoder's result for stripSpecialChars(""). If that call fails, the catch
                // keeps the value computed above.
                if(TextUtils.isEmpty(String.valueOf(map.get(key)))) {
                    try {
                        value = java.net.URLEncoder.encode(AppPreferences.stripSpecialChars(""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            parambuilder = parambuilder.append(key).append("=").append(value).append("&");
        }

        // Drops the trailing "&"; the map is non-empty here, so at least one pair exists.
        String params = parambuilder.substring(0, parambuilder.length() - 1);

        if (url.length() == 0) {
            url = params;
            Logger.logInfo("buildUrlOrParams = " + params);
        } else {
            if (!url.endsWith("?"))
                url = url + "?";

            url = url + params;
            Logger.logInfo("buildUrlOrParams = " + url);
        }

        return url;
    }

    /**
     * Uses the app key held in UserSession; if getAppKey() returns null, the concatenation in
     * computeSign appends the text "null".
     */
    public static String sign(Map<String, Object> map) {
        String key = UserSession.getInstance().getAppKey();
        return computeSign(map, key);
    }

    public static String sign(Map<String, Object> map, String key) {
        return computeSign(map, key);
    }

    /**
     * Joins only the stripped values, in the map's iteration order and with no keys or separators,
     * appends the key, and returns SecurityUtil.md5 of the result. Example: values "1" then "2"
     * with key "K" give md5("12K"). The same entries iterated in another order give a different
     * digest.
     */
    private static String computeSign(Map<String, Object> map, String key) {
        String value;

        StringBuilder valueBuilder = new StringBuilder();

        for (String s : map.keySet()) {
            value = String.valueOf(map.get(s));
            value = AppPreferences.stripSpecialChars(value);
            valueBuilder = valueBuilder.append(value);
        }

        value = valueBuilder.toString();
        Logger.logInfo("sign keySort=" + value);
        value += key;
        value = SecurityUtil.md5(value);

        return value;
    }
}
