package host;

import android.app.Activity;

import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The union channel host's part for the DYB channel plug-in, under Robolectric: it loads
 * com.evdelix.dyb.EvdelixDybChannelAPI by its class name as the host does and, with a game
 * activity, calls init, login, uploadUserData (actions 1 to 4), buy, logout, exit and the lifecycle
 * calls in a host's order, printing each IDispatcherCb.onFinished code and JSON. The player's taps
 * (quick start, the pay way, leaving the pay page, the exit button) are pressed through DemoHost.
 * The channel package's config leaves the exit to the host (sdkExit=false).
 */
public class UnionHost implements IDispatcherCb {
    /**
     * Loaded by name, so the plug-in is reached only through SingleSDKChannelAPI, as the host
     * does.
     */
    public static final String CHANNEL = "com.evdelix.dyb.EvdelixDybChannelAPI";
    public final List<String> finished = new ArrayList<>();
    public final DemoHost host;
    public final Activity game;
    public final SingleSDKChannelAPI.SingleSDK channel;

    public static void main(String[] args) {
        DemoHost.run(Run.class);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            UnionHost union = new UnionHost();
            union.init();
            union.login();
            for (int action = 1; action <= 4; action++) {
                union.uploadUserData(action);
            }
            // One background round trip, in the order a device calls the lifecycle.
            union.channel.onPause(union.game); // the game goes to the background and comes back
            union.channel.onStop(union.game);
            union.channel.onRestart(union.game);
            union.channel.onStart(union.game);
            union.channel.onResume(union.game, union);
            union.buy();
            union.host.press("微信支付");
            // Picks the pay way by its label and waits for the pay page. Back then leaves it
            // unpaid.
            union.host.waitFor(() -> union.host.showed("activity: H5WebActivity"), 5000);
            union.host.press("back");
            // finished counts every callback so far: init, login, then the buy result is the
            // third.
            union.awaitFinished(3);
            union.channel.logout(union.game, union);
            union.awaitFinished(4);
            union.exit("退出游戏");
            union.channel.onPause(union.game);
            union.channel.onStop(union.game);
            union.channel.onDestroy(union.game);
        }
    }

    public UnionHost() throws ReflectiveOperationException {
        // A plain Activity stands as the game, so no game-center screen starts at launch.
        host = DemoHost.start(Activity.class, "sdkExit=false");
        game = host.current();
        channel = (SingleSDKChannelAPI.SingleSDK) Class.forName(CHANNEL).getDeclaredConstructor().newInstance();
        // The channel id is set before onCreate, the plug-in's first call.
        channel.mChannelId = "dyb";
        channel.onCreate(game);
    }

    @Override
    public void onFinished(int code, JSONObject json) {
        finished.add(code + " " + json);
        host.print("onFinished: " + code + " " + json);
    }

    public void awaitFinished(int count) {
        // Returns after 8 s even if fewer callbacks came; the next step goes on regardless.
        host.waitFor(() -> finished.size() >= count, 8000);
    }

    public void init() {
        channel.init(game, false, this);
        channel.onStart(game);
        channel.onResume(game, this);
        awaitFinished(1);
    }

    /** Logs a new guest in with the game-center's quick start. */
    public void login() {
        channel.login(game, this, null);
        host.waitFor(() -> host.showed("选择登录方式"), 3000);
        host.press("img_quick_start");
        awaitFinished(2);
    }

    public void uploadUserData(int action) throws JSONException {
        // Requests sent before this point are excluded; only those from the upload and the settle
        // are listed.
        int before = StandInServer.requests().size();
        JSONObject role = new JSONObject().put("action", action).put("roleID", "r1").put("roleName", "勇者")
                .put("roleLevel", "10").put("vipLevel", "1").put("serverID", "s1").put("serverName", "一区")
                .put("role_create_time", "1700000000");
        channel.uploadUserData(game, role);
        host.settle(1500);
        List<String> sent = new ArrayList<>();
        for (StandInServer.Request request : StandInServer.requests().subList(before, StandInServer.requests().size())) {
            sent.add(request.path);
        }
        host.print("uploadUserData " + action + " sent: " + sent);
    }

    /** Buys a 6 yuan product once the game-center's 3-second window after the login has passed. */
    public void buy() {
        host.settle(3000);
        // The order id includes the current milliseconds, so each run sends a different one.
        channel.buy(game, "order" + System.currentTimeMillis(), "r1", "勇者", "10", "s1", "一区", "大礼包", "1350",
                "60钻石", 600, 600, "", "", this);
        host.waitFor(() -> host.showed("选择支付方式"), 5000);
    }

    /** Asks to exit and presses the given button of the exit dialog. */
    public void exit(String button) {
        host.settle(3000);
        channel.exit(game, this);
        host.waitFor(() -> host.topDialog() != null, 3000);
        host.press(button);
        host.settle(1000);
    }
}
