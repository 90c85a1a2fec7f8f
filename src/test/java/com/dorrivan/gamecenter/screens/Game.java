package com.dorrivan.gamecenter.screens;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorrivan.gamecenter.sdk.listener.DybInitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkLoginListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import host.DemoHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game that calls the game-center SDK (DybSdkMatrix) from a plain activity, the way the DYB
 * channel adapter does, against the stand-in server; it finds the SDK's screens among the shown
 * dialogs and works them as a player would.
 */
final class Game {
    final Activity activity;
    /** What the game's login listener got: "userId token isRegister" or "failed: message". */
    final List<String> logins = new ArrayList<>();

    private Game(Activity activity) {
        this.activity = activity;
    }

    /** A fresh process of the game with the stand-in server's settings as the test left them; init has succeeded. */
    static Game start() {
        // Starting here lets Game run even when the test has not started the server; nothing is
        // reset.
        StandInServer.start();
        DemoHost.freshProcess();
        Game game = new Game(Robolectric.buildActivity(Activity.class).setup().get());
        boolean[] init = {false};
        DybSdkMatrix.init(game.activity, new DybInitListener() {
            @Override
            public void onSuccess() {
                init[0] = true;
            }

            @Override
            public void onFailed(String message) {
                throw new AssertionError("init failed: " + message);
            }
        });
        assertTrue("init", game.waitFor(() -> init[0]));
        return game;
    }

    void login() {
        DybSdkMatrix.executeLogin(activity, new DybSdkLoginListener() {
            @Override
            public void onSuccess(long userId, String token, boolean isRegister) {
                logins.add(userId + " " + token + " " + isRegister);
            }

            @Override
            public void onFailed(String message) {
                logins.add("failed: " + message);
            }
        });
        // The 50 ms settle lets the login dialog appear, so callers can read its views right away.
        settle(50);
    }

    /** Runs the main looper (and the HTTP threads in real time) until the condition holds, at most 8 s. */
    boolean waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each pass costs at least 20 ms, so there are at most
        // about 400 passes.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(20);
        }
        return true;
    }

    void settle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // The sleep lets the HTTP threads run in real time. idleFor then moves the main looper's
        // clock by the same span, so delayed posts such as countdowns fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The shown dialogs, oldest first. */
    static List<Dialog> dialogs() {
        // getShownDialogs also keeps dismissed dialogs. Only those still showing count, with the
        // newest last.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).collect(Collectors.toList());
    }

    static Dialog top() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The view with this id in the top dialog (null when there is none). */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(String id) {
        Dialog top = top();
        // The cast is unchecked: asking for the wrong view type throws ClassCastException at the
        // caller.
        return top == null ? null : (T) top.findViewById(ResourceHelper.getViewId(id));
    }

    /** True when the top dialog holds a view with this id. */
    static boolean showing(String id) {
        return view(id) != null;
    }

    void type(String id, String text) {
        EditText field = view(id);
        field.setText(text);
    }

    void click(String id) {
        view(id).performClick();
        settle(20);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    /**
     * An account the player registered on another device: by name, or by phone (with the code the
     * stand-in "sent" by SMS).
     */
    static void account(String name, String pwd) throws Exception {
        gc("register_name.php?app_id=1001&time=1&channel=1&sub_channel=0&uname=" + name + "&pwd=" + pwd);
    }

    static void phoneAccount(String phone, String pwd) throws Exception {
        // Phone registration takes two calls. The first returns verify_tokens, and the second
        // sends them with the code the server last recorded for the phone.
        String tokens = new JSONObject(gc("register_mobile.php?app_id=1001&time=1&mobile=" + phone)).getString("verify_tokens");
        gc("register_verify.php?app_id=1001&time=1&channel=1&sub_channel=0&uname=" + phone + "&pwd=" + pwd
                + "&verify_tokens=" + tokens + "&verify_code=" + StandInServer.lastVerifyCode(phone));
    }

    /** The player set a new password on another device, with the code sent to the phone. */
    static void newPassword(String phone, String pwd) throws Exception {
        String tokens = new JSONObject(gc("find_pwd.php?app_id=1001&time=1&uname=" + phone)).getString("verify_tokens");
        gc("find_pwd_confirm.php?app_id=1001&time=1&pwd=" + pwd + "&verify_tokens=" + tokens
                + "&verify_code=" + StandInServer.lastVerifyCode(phone));
    }

    private static String gc(String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + StandInServer.PORT + "/gc/" + query).openStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Any status other than 1 fails the test, with the reply as the message.
            assertEquals(reply, 1, new JSONObject(reply).getInt("status"));
            return reply;
        }
    }

    /** Lets the requests still queued on the AsyncTask executor finish, so they do not land in the next test. */
    void finish() {
        // Each round queues a marker on the serial executor and waits for it to run, so all work
        // queued before it has finished. Three rounds also catch tasks those tasks queued.
        // waitFor's result is ignored, so a stuck task lets this return after 8 s.
        for (int i = 0; i < 3; i++) {
            CountDownLatch reached = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(reached::countDown);
            waitFor(() -> reached.getCount() == 0);
        }
    }

    /** The requests the stand-in server got on this game-center path (e.g. "login.php"). */
    static List<StandInServer.Request> sent(String path) {
        // Recorded paths have no leading slash, so the game-center prefix is "gc/".
        return StandInServer.requests().stream().filter(r -> r.path.equals("gc/" + path)).collect(Collectors.toList());
    }
}
