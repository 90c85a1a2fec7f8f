package com.dorrivan.integrate.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dorrivan.integrate.DYBSDK;
import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.api.UserManager;
import com.dorrivan.integrate.bean.LoginResult;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;
import com.dorrivan.integrate.callback.GameExitCallBack;
import com.dorrivan.integrate.callback.GameLoginCallBack;
import com.dorrivan.integrate.callback.GameSetDataBack;
import com.reyun.sdk.ReYunGame;
import com.taptap.sdk.TapTapSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import host.DemoHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The demo app with the DYB channel that its SDK config names: DYBGWAUser and DYBGWSDK driving the
 * game-center SDK against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DybChannelTest {
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void resetServer() {
        StandInServer.reset();
    }

    /**
     * Scans the whole list so that the last match wins. Returns null if the path was never
     * requested.
     */
    private static StandInServer.Request last(String path) {
        StandInServer.Request found = null;
        for (StandInServer.Request request : StandInServer.requests()) {
            if (request.path.equals(path)) {
                found = request;
            }
        }
        return found;
    }

    private static DemoHost startLoggedIn() {
        // Logs in through the quick-start choice on the login-method screen.
        DemoHost host = DemoHost.start();
        host.press("login_btn");
        assertTrue(host.waitFor(() -> host.showed("选择登录方式"), 3000));
        host.press("img_quick_start");
        assertTrue(host.waitFor(() -> host.showed("toast: 账号登录成功！"), 5000));
        return host;
    }

    private final GameLoginCallBack loginCallBack = new GameLoginCallBack() {
        public void loginSuccess(LoginResult result) {
            answers.add("login " + result.getToken());
        }

        public void loginFail() {
            answers.add("login fail");
        }
    };

    @Test
    public void startInitsTheChannelOnceWithItsActivityHooksAndTracking() {
        DemoHost host = DemoHost.start();
        assertTrue(host.waitFor(() -> host.showed("toast: 初始化成功！"), 5000));
        // Exactly one init toast appears, so the channel is initialised only once.
        assertEquals(1, host.shown.stream().filter(line -> line.equals("toast: 初始化成功！")).count());
        assertTrue(last("gc/sdk.init.php") != null && ReYunGame.isStarted());
        // The game's onPause reaches the game-center lifecycle guard through the activity hooks.
        DYBSDK.onPause();
        assertEquals("[0, 1, 2]", ReflectionHelpers.getStaticField(
                com.dorrivan.gamecenter.sdk.util.LifeCycleGuard.class, "events").toString());
    }

    @Test
    public void loginAndSwitchGoThroughTheGameCenterScreensAndTheLogServer() {
        DemoHost host = startLoggedIn();
        String token = last("log/api/login").params.get("token");
        // The token sent to the log server is JSON holding a numeric user_id and a word-character
        // tokens value. The token itself is the assertion message, so a mismatch shows its
        // content.
        assertTrue(token, token.matches("\\{\"user_id\":\\d+,\"tokens\":\"\\w+\"}"));
        assertEquals(UserManager.getInstance().getToken(), SDKDYB.getInstance().getLoginResult().getToken());

        host.settle(3000); // the game-center SDK takes one login, pay or exit in 3 seconds
        host.press("login_view_btn");
        assertTrue(host.waitFor(() -> host.showed("进入游戏"), 8000));
        host.press("进入游戏");
        assertTrue(host.waitFor(() -> host.showed("toast: 切换账号成功！"), 5000));
    }

    @Test
    public void aRefusedLogServerLoginReachesLoginFailWithItsMessage() {
        DemoHost host = DemoHost.start();
        Activity activity = host.current();
        // Only registers loginCallBack. The forged token on the next line is what the log server
        // refuses.
        DYBSDK.login(activity, "", loginCallBack);
        UserManager.getInstance().login("{\"user_id\":10001,\"tokens\":\"forged\"}", activity);
        assertTrue(host.waitFor(() -> answers.contains("login fail") && host.showed("toast: 登录已失效，请重新登录"), 5000));

        Object appKey = ReflectionHelpers.getStaticField(UserManager.class, "appKey");
        // An unknown appKey makes the log server refuse in a second way. The key is restored in
        // finally.
        ReflectionHelpers.setStaticField(UserManager.class, "appKey", "unknown_key");
        try {
            UserManager.getInstance().login("{\"user_id\":10001,\"tokens\":\"forged\"}", activity);
            assertTrue(host.waitFor(() -> answers.size() == 2 && host.showed("toast: 登录失败：{"), 5000));
        } finally {
            ReflectionHelpers.setStaticField(UserManager.class, "appKey", appKey);
        }
        // Both refusals reach loginFail, and no success is recorded.
        assertEquals("[login fail, login fail]", answers.toString());
    }

    @Test
    public void roleDataIsTrackedSubmittedToTheGameCenterAndAnswered() {
        DemoHost host = startLoggedIn();
        // bind_zone submits the role as ENTER_GAME and records ReYunGame register and login events
        // under the third-party user id.
        host.press("bind_zone");
        String account = UserManager.getInstance().getThirdUserId();
        assertTrue(host.waitFor(() -> last("gc/sdk.submit_data.php") != null
                && "ENTER_GAME".equals(last("gc/sdk.submit_data.php").params.get("submit_type")), 5000));
        assertTrue(ReYunGame.events().contains("register:" + account + ", type=ANONYMOUS, server=天涯过客, name=ss"));
        assertTrue(ReYunGame.events().stream().anyMatch(e -> e.startsWith("login:" + account + ", level=99")));

        SubmitExtraDataParams role = new SubmitExtraDataParams();
        role.setRoleId("r2");
        role.setRoleName("勇者");
        role.setRoleLevel("1");
        role.setServerId("s1");
        role.setServerName("一区");
        // Submit type 2 goes to the game center as CREATE_ROLE.
        role.setSubmitType(2);
        DYBSDK.setData(host.current(), role, new GameSetDataBack() {
            public void setDataSuccess() {
                answers.add("set data ok");
            }

            public void setDataFail() {
                answers.add("set data fail");
            }
        });
        assertTrue(host.waitFor(() -> "CREATE_ROLE".equals(last("gc/sdk.submit_data.php").params.get("submit_type"))
                && answers.contains("set data ok"), 5000));
        assertFalse(answers.contains("set data fail"));
    }

    @Test
    public void exitEndsTheAppAsSdkExitSaysOrReportsDidExit() {
        DemoHost continued = DemoHost.start();
        continued.press("back");
        assertTrue(continued.waitFor(() -> continued.showed("确定要退出游戏吗？"), 3000));
        // Choosing to continue keeps the app running, and tracking stays started.
        continued.press("继续游戏");
        continued.settle(100);
        assertTrue(ReYunGame.isStarted());

        DemoHost host = DemoHost.start();
        host.press("back");
        assertTrue(host.waitFor(() -> host.showed("确定要退出游戏吗？"), 3000));
        host.press("退出游戏");
        assertTrue(host.waitFor(() -> host.showed("finished: MainActivity") && host.showed("host: app process killed"), 3000));

        // With sdkExit=false the game's didExit is called instead of ending the process. The two
        // earlier hosts used no callback, so answers holds only this entry.
        DemoHost kept = DemoHost.start("sdkExit=false");
        DYBSDK.exit(kept.current(), new GameExitCallBack() {
            public void didExit() {
                answers.add("did exit");
            }

            public void cancelExit() {
                answers.add("cancel exit");
            }
        });
        assertTrue(kept.waitFor(() -> kept.topDialog() != null, 3000));
        kept.press("退出游戏");
        assertTrue(kept.waitFor(() -> answers.contains("did exit"), 3000));
        assertEquals("[did exit]", answers.toString());
    }

    @Test
    public void logoutAnswersTheGameOrSwitchesWhenItRegisteredNone() {
        DemoHost host = DemoHost.start();
        DYBSDK.switchListener(host.current(), () -> answers.add("switch"));
        DYBSDK.logout(host.current(), () -> answers.add("logout"));
        // A logout with no callback falls back to the registered switch listener, which gives the
        // order [logout, switch].
        DYBSDK.logout(host.current(), null);
        assertTrue(host.waitFor(() -> answers.size() == 2, 3000));
        assertEquals("[logout, switch]", answers.toString());
    }

    @Test
    public void theForumFollowsTaptapAppIdAndTheOrientationThatIsLandscapeAsks() {
        DemoHost portrait = DemoHost.start();
        assertTrue(DYBSDK.isSupportForum());
        DYBSDK.openForum(portrait.current());
        portrait.settle(100);
        assertEquals("demo_taptap_id", TapTapSdk.lastForumAppId());
        assertEquals(TapTapSdk.ORIENTATION_PORTRAIT, TapTapSdk.lastForumOrientation());
        DemoHost landscape = DemoHost.start("isLandscape=1");
        DYBSDK.openForum(landscape.current());
        landscape.settle(100);
        assertEquals(TapTapSdk.ORIENTATION_LANDSCAPE, TapTapSdk.lastForumOrientation());
        // An empty taptap_appid turns forum support off.
        DemoHost.start("taptap_appid=");
        assertFalse(DYBSDK.isSupportForum());
    }

    @Test
    public void tapSdkUpdataRefusesWithItsReasonsAndOpensTheTaptapLinkWhenAllowed() throws Exception {
        DemoHost host = DemoHost.start();
        Activity activity = host.current();
        // The refusals are checked in order: null activity, sub channel, version, then the missing
        // com.taptap package.
        assertUpdataRefused(null, "TapSdk update:activity is null");
        assertUpdataRefused(activity, "subchannel not equals nnzdxsg");
        SDKDYB.getInstance().getSDKParams().put("subChannel", "nnzdxsg");
        assertUpdataRefused(activity, "版本不符合更新");
        SDKDYB.getInstance().getSDKParams().put("onlineVersion", "2");
        assertUpdataRefused(activity, "com.taptap");

        // Installs a com.taptap package and resolves the update link, so updata can start the view
        // intent that carries the URL.
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        shadowOf(activity.getPackageManager()).installPackage(tapTap);
        String url = "taptap://taptap.com/app?&app_id=demo_taptap_id&source=outer|update";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.taptap";
        app.activityInfo.name = "com.taptap.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(link, app);
        TapSdk.updata(activity);
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * The AssertionError thrown by fail is not an Exception, so it escapes the catch and fails the
     * test. Only a thrown Exception has its message compared.
     */
    private static void assertUpdataRefused(Activity activity, String reason) {
        try {
            TapSdk.updata(activity);
            fail("updata went on without " + reason);
        } catch (Exception e) {
            assertEquals(reason, e.getMessage());
        }
    }
}
