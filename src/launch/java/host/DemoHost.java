package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivan.integrate.ComponentFactory;
import com.dorrivan.integrate.DYBSDK;
import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.sdk.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The demo app's host. Robolectric stands in for the device: this boots the app as its manifest
 * says (the Application, then the launcher activity MainActivity) with the stand-in server of
 * stubs/standin running on this machine, prints what the app shows (the buttons of its screen,
 * each toast, each dialog's text and each activity it starts) and presses, in order, the buttons
 * named in -Ddemo.press: a text shown in the top dialog, a view id of the top dialog or the screen,
 * "back", or "input=TEXT" to type into the top dialog's text field. -Ddemo.config overrides SDK
 * config entries ("key=value,...").
 */
public class DemoHost {
    /**
     * Activities the host has started, oldest first; the last one is current(). The launcher is
     * never removed, so current() always has an activity to return.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Keyed by identity, so two dialogs never share an entry. The value is the text last printed
     * for the dialog, or null if it was not showing when first seen; collect prints only when this
     * changes.
     */
    private final Map<Dialog, String> dialogs = new IdentityHashMap<>();
    /**
     * Holds each activity once it has been printed as finished. Because the add fails on a repeat,
     * the loop in collect ends even on the launcher, which stays in activities.
     */
    private final Set<Activity> finished = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Number of the application's shown toasts already printed. start sets it to the count at that
     * moment, so earlier toasts are not printed again.
     */
    private int toasts;
    /** An exception that escaped an app thread: on a device it would end the process. */
    private static volatile Throwable crash;
    /**
     * Every printed line, in order. showed() searches it and settleQuiet watches its size.
     */
    public final List<String> shown = new ArrayList<>();

    public static void main(String[] args) {
        // The hook also runs on System.exit, so this line ends every run, passed or failed.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("host: app process ended")));
        run(Boot.class);
    }

    /** Runs a host's part under Robolectric and ends the JVM with its outcome. */
    public static void run(Class<?> part) {
        // Running the part through JUnit lets RobolectricTestRunner build the Android environment;
        // plain main has none.
        Result result = new JUnitCore().run(part);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Boot {
        @Test
        public void boot() {
            String config = System.getProperty("demo.config", "");
            // An empty property gives no entries. "".split(",") would give one empty entry, and
            // start would then fail reading pair[1] of it.
            DemoHost host = start(config.isEmpty() ? new String[0] : config.split(","));
            for (String name : System.getProperty("demo.press", "").split(",")) {
                // No presses after the process was killed or a thread crashed, as a device would
                // have no app left to press on.
                if (!name.trim().isEmpty() && !host.showed("host: app process killed") && crash == null) {
                    host.press(name.trim());
                    // Waits for the app to go quiet, so the next name is looked up on the screen
                    // this press led to.
                    host.settleQuiet();
                }
            }
            // A pay page that was left asks the server again for five seconds before it answers.
            host.settle(6000);
        }
    }

    /**
     * Starts the stand-in server, then the launcher activity, and prints its screen. The config
     * entries ("key=value") override the SDK config's, as a differently packaged app would have.
     */
    public static DemoHost start(String... config) {
        return start(MainActivity.class, config);
    }

    /** As start(config), with another activity of the game as the launcher. */
    public static DemoHost start(Class<? extends Activity> launcher, String... config) {
        // The server runs before freshProcess, which counts its requests, and before the app's
        // first request.
        StandInServer.start();
        freshProcess();
        // Applied after freshProcess has cleared ComponentFactory's instance, so the entries go
        // into this run's config. Each entry needs "=", or pair[1] throws. With limit 2, "a=b=c"
        // sets key a to "b=c".
        for (String entry : config) {
            String[] pair = entry.split("=", 2);
            ComponentFactory.getInstance().getSDKConfigData(RuntimeEnvironment.getApplication()).put(pair[0], pair[1]);
        }
        DemoHost host = new DemoHost();
        host.toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        // Dialogs already in the list are recorded with their current text, so only later changes
        // get printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            host.dialogs.put(dialog, dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : null);
        }
        // setup() takes the activity through create, start and resume, as a launch would.
        Activity main = Robolectric.buildActivity(launcher).setup().get();
        host.activities.add(main);
        host.print("screen: " + main.getClass().getSimpleName() + " buttons:" + buttons(main.getWindow().getDecorView()));
        host.settleQuiet();
        return host;
    }

    /**
     * Robolectric keeps static state from one run to the next in this JVM, where a device starts a
     * new process: clears the SDK's singletons, throttles and the views it keeps in statics, and
     * gives the device an Android id.
     */
    public static void freshProcess() {
        int seen;
        // Waits until no new request arrives within 300 ms.
        do { // the last run's requests end first, as they would with its process
            seen = StandInServer.requests().size();
            pause(300);
        } while (StandInServer.requests().size() != seen);
        crash = null;
        // An uncaught exception on any thread is kept here; waitFor rethrows it on the test
        // thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crash = e;
            System.out.println("host: app crashed in " + thread.getName() + ": " + e);
        });
        // Without this, a kill from the last run would print "app process killed" at once.
        ShadowProcess.clearKilledProcesses();
        // Each pair is a class and a static field set to null, so the next getInstance or lookup
        // builds it anew. A class name that no longer resolves ends the run with
        // IllegalStateException.
        String[][] cleared = {{"com.dorrivan.integrate.api.SDKDYB", "instance"},
                {"com.dorrivan.integrate.ComponentFactory", "instance"},
                {"com.dorrivan.integrate.manager.DYBUserComponent", "instance"},
                {"com.dorrivan.integrate.manager.DYBPyComponent", "instance"},
                {"com.dorrivan.integrate.manager.DYBShareComponent", "instance"},
                {"com.dorrivan.integrate.manager.DYBAdComponent", "instance"},
                {"com.dorrivan.integrate.manager.DYBCsComponent", "instance"},
                {"com.dorrivan.integrate.helper.PyManager", "instance"},
                {"com.dorrivan.integrate.sdk.DYBGWSDK", "instance"},
                {"com.dorrivan.achive.SimulateUtils", "instance"},
                {"com.dorrivan.achive.FloatView", "mInstance"},
                {"com.dorrivan.gamecenter.sdk.util.LifeCycleGuard", "events"},
                {"com.dorrivan.gamecenter.sdk.util.FloatWindowManager", "floatView"},
                {"com.dorrivan.gamecenter.sdk.dialog.ExitDialogHelper", "exitDialog"},
                {"com.dorrivan.gamecenter.sdk.util.DialogHelper", "dialog"},
                {"com.dorrivan.gamecenter.sdk.manager.ListenerManager", "instance"}};
        try {
            for (String[] field : cleared) {
                ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
            }
            // Zeroed timestamps put this run's first login, pay and operation outside any time
            // window measured from the previous run.
            ReflectionHelpers.setStaticField(DYBSDK.class, "mLastPayTime", 0L);
            ReflectionHelpers.setStaticField(DYBSDK.class, "mLastLoginTime", 0L);
            ReflectionHelpers.setStaticField(Class.forName("com.dorrivan.gamecenter.sdk.matrix.DybSdkCenter"), "lastOperationTime", 0L);
            ReflectionHelpers.setStaticField(Class.forName("com.dorrivan.gamecenter.sdk.net.HttpClient"), "lastUrl", "");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Must come after the singletons are cleared, so the new SDKDYB instance has the
        // application before any SDK call.
        SDKDYB.getInstance().setApplication(app);
        // Every run gets the same Android id, so the device looks the same from run to run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    public Activity current() {
        return activities.get(activities.size() - 1);
    }

    /** Runs the app for ms of real and looper time, printing what it shows on the way. */
    public void settle(long ms) {
        // The condition never holds, so this always runs the full ms.
        waitFor(() -> false, ms);
    }

    /** Runs the app until it has shown nothing new for two seconds (at most 20 seconds). */
    public void settleQuiet() {
        // A settle that adds no lines ends the loop. An app that keeps showing things stops at the
        // first check after 20 s, at most about 22 s.
        long end = System.currentTimeMillis() + 20000;
        int seen;
        do {
            seen = shown.size();
            settle(2000);
        } while (shown.size() > seen && System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds or ms pass; true when it holds. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        long last = System.currentTimeMillis();
        long end = last + ms;
        while (true) {
            long now = System.currentTimeMillis();
            // The main looper advances by the real time since the last step, at least 1 ms.
            // Delayed posts then fire in step with background threads, which run on the wall
            // clock. A 20 ms pause gives about 20 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            // Collects before the checks, so what the app showed is printed before waitFor returns
            // or throws.
            collect();
            if (crash != null) {
                throw new AssertionError("the app crashed", crash);
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked after the condition, so a condition met on the last step still returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pause(20);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** True once a toast, dialog or page with this text was shown. */
    public boolean showed(String text) {
        for (String line : shown) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public Dialog topDialog() {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Searches from the newest. Dismissed dialogs stay in the list, so isShowing filters them
        // out.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing()) {
                return all.get(i);
            }
        }
        return null;
    }

    public void press(String name) {
        print("press: " + name);
        Dialog dialog = topDialog();
        if (name.equals("back")) {
            if (dialog != null) {
                // Back goes to the top dialog if one shows. Otherwise the activity gets both down
                // and up, since an Activity acts on back at key up.
                dialog.onBackPressed();
            } else {
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            return;
        }
        if (name.startsWith("input=")) {
            // Types into the first visible EditText of the top dialog. substring(6) drops
            // "input=".
            View field = dialog == null ? null : find(dialog.getWindow().getDecorView(), EditText.class, null);
            if (field == null) {
                throw new AssertionError("no text field shown for " + name);
            }
            ((EditText) field).setText(name.substring(6));
            return;
        }
        // Order: a visible TextView in the top dialog with exactly this text (Buttons included),
        // then the id in the dialog, then the id in the activity. A name that is both a text and
        // an id matches the text.
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), TextView.class, name);
        // 0 when the package has no id of this name; the id lookups are then skipped.
        int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
        if (view == null && dialog != null && id != 0) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null && id != 0) {
            view = current().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("nothing to press named " + name);
        }
        // Climbs to the nearest ancestor with a click listener. With none, the click goes to the
        // topmost View parent.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent(); // a label inside a pressable row
        }
        view.performClick();
    }

    private void collect() {
        Application app = RuntimeEnvironment.getApplication();
        List<Toast> all = shadowOf(app).getShownToasts();
        for (; toasts < all.size(); toasts++) {
            // The toast's text is read from its shadow's "text" field.
            print("toast: " + ReflectionHelpers.getField(Shadow.extract(all.get(toasts)), "text"));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A hidden dialog keeps its last text, so hiding prints nothing. Reshown with new
            // text, it prints as "dialog (now)".
            String text = dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : dialogs.get(dialog);
            if (text != null && !text.equals(dialogs.get(dialog))) {
                print((dialogs.containsKey(dialog) ? "dialog (now): " : "dialog: ") + text);
            }
            dialogs.put(dialog, text);
        }
        // Takes at most one started intent per call, the activity's before the application's.
        // Later ones are picked up on later steps.
        Intent next = shadowOf(current()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, next).setup().get());
                // The new activity becomes current(), so the next intents and finishes are read
                // from it.
                print("activity: " + type.getSimpleName() + texts(current().getWindow().getDecorView()));
            } catch (ClassNotFoundException e) {
                // A component not on this classpath is printed as an intent, not started.
                print("intent: " + next);
            }
        } else if (next != null) {
            print("intent: " + next);
        }
        // Pops finishing activities from the top. The launcher is printed once but kept.
        while (current().isFinishing() && finished.add(current())) {
            print("finished: " + current().getClass().getSimpleName());
            if (activities.size() > 1) {
                activities.remove(activities.size() - 1);
            }
        }
        // The killed line is printed only once.
        if (ShadowProcess.wasKilled(android.os.Process.myPid()) && !showed("host: app process killed")) {
            print("host: app process killed");
        }
    }

    public void print(String line) {
        shown.add(line);
        System.out.println(line);
    }

    private static String buttons(View root) {
        StringBuilder out = new StringBuilder();
        for (View view : all(root, Button.class)) {
            // Each button prints as "[id entry name] text".
            out.append(" [").append(view.getResources().getResourceEntryName(view.getId())).append("] ")
                    .append(((Button) view).getText());
        }
        return out.toString();
    }

    private static String texts(View root) {
        StringBuilder out = new StringBuilder();
        for (View view : all(root, View.class)) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString()
                    : view instanceof WebView ? "web " + ((WebView) view).getUrl() : "";
            if (!text.trim().isEmpty()) {
                // Newlines become spaces, so each dialog or activity stays on one printed line.
                out.append(" | ").append(text.trim().replace('\n', ' '));
            }
        }
        return out.toString();
    }

    private static View find(View root, Class<?> type, String text) {
        for (View view : all(root, type)) {
            // A null text takes the first view of the type. A non-null text assumes type is
            // TextView or a subclass.
            if (text == null || text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    private static List<View> all(View root, Class<?> type) {
        List<View> out = new ArrayList<>();
        // A hidden or gone view is skipped with its whole subtree, so it can be neither printed
        // nor pressed.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (type.isInstance(root)) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
