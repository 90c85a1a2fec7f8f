/*
 * Calls DybSdkMatrix's entry points from a plain Robolectric activity and checks what reaches the
 * listeners, the stored preferences, the toasts and StandInServer's request log. The three
 * listeners append short strings to one results list, so a whole sequence of callbacks is compared
 * with a single toString. Answers arrive through background tasks and the main looper, so tests
 * poll with waitFor. The After method drains AsyncTask's serial executor so that late answers do
 * not spill into the next test. Some checks read or rewind static SDK fields through
 * ReflectionHelpers.
 */
package com.dorrivan.gamecenter.sdk.matrix;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.dorrivan.gamecenter.sdk.api.ApiCallback;
import com.dorrivan.gamecenter.sdk.api.UserApi;
import com.dorrivan.gamecenter.sdk.bean.DybPayInfo;
import com.dorrivan.gamecenter.sdk.bean.DybRoleBean;
import com.dorrivan.gamecenter.sdk.bean.UserInfo;
import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.gamecenter.sdk.listener.DybInitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.listener.DybSubmitRoleListener;
import com.dorrivan.gamecenter.sdk.util.AppPreferences;
import com.dorrivan.gamecenter.sdk.util.LifeCycleGuard;
import com.dorrivan.gamecenter.sdk.util.UserBindStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import host.DemoHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry calls of DybSdkMatrix, each from a plain activity of the demo app (its Application
 * has loaded the manifest meta-data, so the SDK talks to the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class DybSdkMatrixTest {
    private Activity activity;
    /**
     * Shared by all three listeners; the order of its entries is the order of the callbacks.
     */
    private final List<String> results = new ArrayList<>();

    private final DybInitListener initListener = new DybInitListener() {
        public void onSuccess() { results.add("init ok"); }
        public void onFailed(String message) { results.add("init failed: " + message); }
    };
    private final DybSubmitRoleListener roleListener = new DybSubmitRoleListener() {
        public void onSuccess() { results.add("role ok"); }
        public void onFailed(String message) { results.add("role failed: " + message); }
    };
    private final DybSdkPayListener payListener = new DybSdkPayListener() {
        public void onSuccess() { results.add("pay ok"); }
        public void onFailed(String message) { results.add("pay failed: " + message); }
    };

    @Before
    public void freshProcess() {
        StandInServer.start();
        // The reset comes before the activity is built, so each test's init starts from an empty
        // request log.
        StandInServer.reset();
        DemoHost.freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the requests still queued finish, so they do not land in the next test. */
    @After
    public void finishQueuedRequests() {
        // Three rounds: each latch task runs only after every task queued before it on the serial
        // executor, and waitFor also runs the main looper, so answers that queue further work are
        // drained one round at a time.
        for (int i = 0; i < 3; i++) {
            CountDownLatch reached = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(reached::countDown);
            waitFor(() -> reached.getCount() == 0);
        }
    }

    @Test
    public void initAnswersTheListenerStoresTheFlagsAndActivatesTheDevice() {
        StandInServer.Settings.openVerifyCode = 1;
        // The four flags set here are read back as the four preference checks below.
        StandInServer.Settings.w = 0;
        StandInServer.Settings.d = 1;
        StandInServer.Settings.a = 1;
        DybSdkMatrix.init(activity, initListener);
        // Polls until init has answered and stored its results: the exit image file, an IP that
        // differs from the initial 0000, and the server day.
        waitFor(() -> results.contains("init ok") && AppPreferences.getImgFile() != null
                && !UserBindStore.getIp(activity).equals("0000") && !AppPreferences.getServerTime(activity).isEmpty());

        assertEquals("[init ok]", results.toString());
        assertTrue(AppPreferences.isShowVerifyCode(activity));
        assertFalse(AppPreferences.isOpenFloatWindow(activity));
        assertTrue(AppPreferences.isDebugMode(activity));
        assertTrue(AppPreferences.isAuth(activity));
        // request() requires exactly one activation report; its device2 is the device's
        // ANDROID_ID.
        StandInServer.Request activation = request("gc/sdk.submit_data.php");
        assertEquals("ACTIVATE", activation.params.get("submit_type"));
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), activation.params.get("device2"));
        // The stored server day is today's date as yyyy-MM-dd, so this holds while the server and
        // the test clock agree on the day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()), AppPreferences.getServerTime(activity));
        assertEquals("127.0.0.1", UserBindStore.getIp(activity));
        // config_infos.php answered: the exit dialog's logo was downloaded and kept.
        assertEquals("exit_ad.png", AppPreferences.getImgFile());
        // init leaves LifeCycleGuard's static events list holding a single entry.
        assertEquals("[0]", ReflectionHelpers.getStaticField(LifeCycleGuard.class, "events").toString());
    }

    @Test
    public void initRefusedByTheServerReachesOnFailedWithTheMappedText() {
        // An app id the server refuses makes init fail, and the listener gets the text asserted
        // below.
        UserSession.getInstance().setAppId("9999");
        DybSdkMatrix.init(activity, initListener);
        waitFor(() -> !results.isEmpty());
        assertEquals("[init failed: AppId错误]", results.toString());
    }

    @Test
    public void submitDataReportsTheRoleOfTheLoggedInAccountOnly() {
        DybSdkMatrix.init(activity, initListener);
        waitFor(() -> results.contains("init ok"));
        DybSdkMatrix.submitData(activity, role("ENTER_GAME"), roleListener);
        // With no login, the SDK shows a toast and fails the listener with the same text.
        assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(results.contains("role failed: 请先登陆"));

        UserInfo[] user = new UserInfo[1];
        // UserApi.quickLogin logs a guest in directly, without any dialog, so that submitData has
        // a user.
        UserApi.quickLogin(new ApiCallback() {
            public void onSuccess(Object result) { user[0] = (UserInfo) result; }
        });
        waitFor(() -> user[0] != null);
        DybSdkMatrix.submitData(activity, role("ENTER_GAME"), roleListener);
        waitFor(() -> results.contains("role ok"));
        DybSdkMatrix.submitData(activity, role("CREATE_ROLE"), roleListener);
        waitFor(() -> results.stream().filter("role ok"::equals).count() == 2);

        List<StandInServer.Request> reports = requests("gc/sdk.submit_data.php");
        // init's ACTIVATE report comes first, so index 1 is ENTER_GAME and index 2 is CREATE_ROLE;
        // user_id is the quick-login user's id.
        assertEquals("[ACTIVATE, ENTER_GAME, CREATE_ROLE]",
                reports.stream().map(r -> r.params.get("submit_type")).collect(Collectors.toList()).toString());
        assertEquals(String.valueOf(user[0].getUserId()), reports.get(1).params.get("user_id"));
        assertEquals("s1", reports.get(1).params.get("server_id"));
        assertEquals("r9", reports.get(2).params.get("role_id"));
        assertEquals("勇者", reports.get(2).params.get("role_name"));
        assertEquals("[init ok, role failed: 请先登陆, role ok, role ok]", results.toString());
    }

    @Test
    public void resumeAndPauseAreCheckedAgainstTheOrderInitResumePause() {
        UserSession.getInstance().setLogEnabled(true); // DYB_LOG: the SDK's debug toasts on
        DybSdkMatrix.init(activity, initListener);
        DybSdkMatrix.onResume(activity);
        DybSdkMatrix.onPause(activity);
        assertFalse(toasts().contains("生命周期接口调用顺序有误，请检查接入"));

        // Clearing the static events list lets the second init start a fresh sequence; a pause
        // right after init, with no resume, must bring the order warning toast.
        ReflectionHelpers.setStaticField(LifeCycleGuard.class, "events", null);
        DybSdkMatrix.init(activity, initListener);
        DybSdkMatrix.onPause(activity);
        assertTrue(toasts().contains("生命周期接口调用顺序有误，请检查接入"));
    }

    @Test
    public void payBeforeAnyLoginFails() {
        DybSdkMatrix.init(activity, initListener);
        DybSdkMatrix.executePay(activity, new DybPayInfo(), payListener);
        // The pay call fails synchronously, so the result is checked without waiting.
        assertEquals("[pay failed: SDK支付错误：尚未登录SDK]", results.toString());
    }

    @Test
    public void payAndExitShareOneThreeSecondWindow() {
        DybSdkMatrix.init(activity, initListener);
        // The first pay fails and sets the last operation time; the exit and the second pay within
        // three seconds are each refused with the throttle toast, so results holds one entry, two
        // throttle toasts are counted and the exit listener never runs.
        DybSdkMatrix.executePay(activity, new DybPayInfo(), payListener);
        DybSdkMatrix.executeExit(activity, new DybSdkExitListener() {
            public void exit() { results.add("exit"); }
        });
        DybSdkMatrix.executePay(activity, new DybPayInfo(), payListener);
        assertEquals("[pay failed: SDK支付错误：尚未登录SDK]", results.toString());
        assertEquals(2, toasts().stream().filter("操作过于频繁，请稍后再试"::equals).count());
        // Three seconds later (the throttle reads the wall clock).
        long last = ReflectionHelpers.getStaticField(DybSdkCenter.class, "lastOperationTime");
        // Moving lastOperationTime back 3000 ms makes the next pay count as three seconds later;
        // it runs and fails again, which makes two results.
        ReflectionHelpers.setStaticField(DybSdkCenter.class, "lastOperationTime", last - 3000);
        DybSdkMatrix.executePay(activity, new DybPayInfo(), payListener);
        assertEquals(2, results.size());
    }

    /**
     * Fixed role fields; the reports are checked only for server_id s1, role_id r9 and role_name.
     */
    private static DybRoleBean role(String type) {
        DybRoleBean role = new DybRoleBean();
        role.setSubmitType(type);
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r9");
        role.setRoleName("勇者");
        role.setRoleLevel("12");
        return role;
    }

    /**
     * Reads the text field of each shown toast's shadow by reflection, in the order the toasts
     * were shown.
     */
    private List<String> toasts() {
        return shadowOf(activity.getApplication()).getShownToasts().stream()
                .map(t -> ReflectionHelpers.<String>getField(shadowOf(t), "text")).collect(Collectors.toList());
    }

    private static List<StandInServer.Request> requests(String path) {
        return StandInServer.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    private static StandInServer.Request request(String path) {
        List<StandInServer.Request> found = requests(path);
        // Fails, with the path as its message, unless exactly one request matches.
        assertEquals(path, 1, found.size());
        return found.get(0);
    }

    /** Runs the main looper (the HTTP answers arrive there) until the condition holds or 5 s pass. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // Returns without failing after 5 s, leaving the assertions that follow to report a
        // condition that never held.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the main looper by 20 ms and sleeps 20 ms of real time, so the
            // HTTP threads get time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
        }
    }
}
