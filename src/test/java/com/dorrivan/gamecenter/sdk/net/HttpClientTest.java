package com.dorrivan.gamecenter.sdk.net;

import android.app.Activity;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Before
    public void freshProcess() {
        StandInServer.start();
        // Reset clears the requests recorded by earlier tests, so the path list checked at the end
        // of the throttle test holds only that test's own calls.
        StandInServer.reset();
        // Clears the static lastUrl so that a request made by an earlier test cannot count as the
        // previous one in the repeat checks.
        ReflectionHelpers.setStaticField(HttpClient.class, "lastUrl", "");
        // The activity that DybSdkMatrix.init would have kept (the throttle reads its texts).
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setStaticField(DybSdkMatrix.class, "activity", activity);
    }

    @Test
    public void buildUrlSendsTheValuesInMapOrderUnencodedAndStripped() {
        // A LinkedHashMap keeps insertion order, and buildUrl emits the pairs in exactly that
        // order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("uname", "tom cat@x.com");
        params.put("pwd", null);
        params.put("track_data", "{\"rmb\":\"100%+1\",\"id\":\"a-b_c.(d)\"}");
        params.put("empty", "");
        String query = "uname=tomcatx.com&pwd=null&track_data={\"rmb\":\"1001\",\"id\":\"a-b_c.(d)\"}&empty=";
        // With an empty base, the bare query comes back with no leading '?'.
        assertEquals(query, HttpClient.buildUrl("", params));
        assertEquals("http://h/a.php?" + query, HttpClient.buildUrl("http://h/a.php", params));
        // A base that already ends in '?' does not get a second one.
        assertEquals("http://h/a.php?" + query, HttpClient.buildUrl("http://h/a.php?", params));
        // An empty map yields an empty string, not the base URL on its own.
        assertEquals("", HttpClient.buildUrl("http://h/a.php", new LinkedHashMap<>()));
    }

    @Test
    public void signIsTheMd5OfTheStrippedValuesInMapOrderAndTheAppKey() throws Exception {
        // A TreeMap orders its keys alphabetically: app_id, channel, sub_channel, time. The signed
        // text is therefore "1001" + "1" + "0" + "1700000000" followed by the default key.
        Map<String, Object> sorted = new TreeMap<>();
        sorted.put("time", "1700000000");
        sorted.put("sub_channel", "0");
        sorted.put("app_id", "1001");
        sorted.put("channel", "1");
        assertEquals(md5("1001" + "1" + "0" + "1700000000" + "demo_app_key"), HttpClient.sign(sorted));

        Map<String, Object> inserted = new LinkedHashMap<>();
        inserted.put("time", "1700000000");
        inserted.put("uname", "tom cat");
        // The Integer 1001 is signed as the same text as the string "1001", and the space in "tom
        // cat" is stripped before hashing.
        inserted.put("app_id", 1001);
        assertEquals(md5("1700000000" + "tomcat" + "1001" + "demo_app_key"), HttpClient.sign(inserted));
        // The two-argument overload uses the given key in place of the default demo_app_key.
        assertEquals(md5("1700000000" + "tomcat" + "1001" + "k2"), HttpClient.sign(inserted, "k2"));
    }

    @Test
    public void aRepeatedGetOrPostIsAnsweredLocallyWithin60Seconds() throws Exception {
        assertEquals(1, new JSONObject(HttpClient.get(ApiUrls.serverTimeUrl)).getInt("status"));
        // The same URL repeated right away is answered locally with status 401 and the throttle
        // text. It never reaches the server, as the path list at the end shows.
        JSONObject again = new JSONObject(HttpClient.get(ApiUrls.serverTimeUrl));
        assertEquals(401, again.getInt("status"));
        assertEquals("操作过于频繁，请稍后再试", again.getString("info"));
        // A different URL in between means the next server_time request goes out again. The check
        // therefore compares only against the immediately preceding request.
        assertEquals(1, new JSONObject(HttpClient.get(ApiUrls.ipUrl)).getInt("status"));
        assertEquals(1, new JSONObject(HttpClient.get(ApiUrls.serverTimeUrl)).getInt("status"));

        String missing = ApiUrls.initUrl.replace("sdk.init.php", "missing.php");
        // A 404 from the server still counts as the last request, so the identical post that
        // follows is refused locally with 401.
        assertEquals(404, new JSONObject(HttpClient.post(missing, "a=1")).getInt("status"));
        assertEquals(401, new JSONObject(HttpClient.post(missing, "a=1")).getInt("status"));
        String body = "app_id=1001&time=1&channel=1&sub_channel=0&submit_type=ACTIVATE";
        assertEquals(1, new JSONObject(HttpClient.post(ApiUrls.submitDataUrl, body)).getInt("status"));
        assertEquals(401, new JSONObject(HttpClient.post(ApiUrls.submitDataUrl, body)).getInt("status"));

        // Five server requests in all: each locally refused repeat is absent from the list.
        assertEquals("[gc/server_time.php, gc/sdk.ip.php, gc/server_time.php, gc/missing.php, "
                + "gc/sdk.submit_data.php]", StandInServer.requests().stream()
                .map(r -> r.path).collect(java.util.stream.Collectors.toList()).toString());
    }

    /**
     * Reference MD5 for the sign checks. Signum 1 keeps the digest positive, and %032x pads it to
     * 32 hex digits so leading zeros survive.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
