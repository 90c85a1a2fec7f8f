package com.dorrivan.achive;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.dorrivan.integrate.DYBSDK;
import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.bean.CustomerServiceParams;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.bean.SubmitExtraDataParams;
import com.dorrivan.integrate.callback.GameSetDataBack;
import com.dorrivan.integrate.helper.UploadServer;
import com.dorrivan.integrate.manager.DYBAdComponent;
import com.dorrivan.integrate.manager.DYBCsComponent;
import com.dorrivan.integrate.manager.InterfaceRecordManager;
import com.dorrivan.integrate.util.LifecycleCallbacks;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.DemoHost;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The simulate mode's jobs, each run through the demo app with no adapter in the SDK config.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulateModeTest {

    @Before
    @After
    public void resetServer() {
        StandInServer.reset();
    }

    /** Starts the demo in simulate mode and signs the account in through the login dialog. */
    public static DemoHost startLoggedIn(String account) {
        // Empty adapter names select simulate mode; login is only taken as done when both the
        // success toast and the result dialog with the account, sub channel 0 and app id 1001 have
        // shown, and that dialog is dismissed before returning.
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=");
        host.press("login_btn");
        host.press("input=" + account);
        host.press("登录");
        assertTrue(host.waitFor(() -> host.showed("toast: 账号登录成功！")
                && host.showed("thirdAccoutId:" + account + " subChannel:0 thirdAppId:1001 | 知道了"), 5000));
        host.press("知道了");
        return host;
    }

    /**
     * A null key matches any request on the path; otherwise the named parameter must equal value
     * exactly, for example received("log/api/order", "productId", "1350") after a pay.
     */
    public static boolean received(String path, String key, String value) {
        return StandInServer.requests().stream()
                .anyMatch(r -> r.path.equals(path) && (key == null || value.equals(r.params.get(key))));
    }

    /**
     * Fills every field checkoutPay requires, with money "1", a positive amount in yuan, so a pay
     * built from it gets past validation.
     */
    public static PayParams payParams() {
        PayParams pay = new PayParams();
        pay.setOrderId("g1");
        pay.setServerId("1002");
        pay.setRoleId("3234");
        pay.setRoleName("UC妹妹");
        pay.setRoleLevel("99");
        pay.setMoney("1");
        pay.setProductId("1350");
        pay.setProductName("大礼包");
        return pay;
    }

    /**
     * Fills every field checkoutSetData requires; submitType and roleId vary so a test can pick
     * the flow and tell roles apart in the VIP checks.
     */
    public static SubmitExtraDataParams role(int submitType, String roleId) {
        SubmitExtraDataParams role = new SubmitExtraDataParams();
        role.setSubmitType(submitType);
        role.setRoleId(roleId);
        role.setRoleName("ss");
        role.setRoleLevel("99");
        role.setServerName("天涯过客");
        return role;
    }

    @Test
    public void loginAndSwitchSignTestAccountsInAndTheFloatViewRunsTheSwitchCheck() {
        DemoHost host = startLoggedIn("tester01");
        Activity main = host.current();
        // The simulate login sends the account inside a JSON token to the login endpoint, while
        // the submitLogin report arrives later, hence the wait.
        assertTrue(received("log/api/login", "token", "{\"account\":\"tester01\"}"));
        assertTrue(SDKDYB.getInstance().getLoginResult().toString().contains("thirdAccoutId:tester01"));
        assertTrue(host.waitFor(() -> received("log/api/submitLogin", null, null), 5000));

        // The switch dialog lists the account already used; a second account signs in through the
        // same dialog and gets its own success toast.
        host.press("login_view_btn");
        assertTrue(host.waitFor(() -> host.showed("| tester01 | 账号登录记录： tester01 | 登录 | 取消"), 2000));
        host.press("input=tester02");
        host.press("登录");
        assertTrue(host.waitFor(() -> host.showed("toast: 切换账号成功！")
                && host.showed("thirdAccoutId:tester02 subChannel:0 thirdAppId:1001 | 知道了"), 5000));
        host.press("知道了");

        // An array cell lets the lambda count calls.
        int[] switched = {0};
        DYBSDK.switchListener(main, () -> switched[0]++);
        FloatView floatView = FloatView.getInstance(main);
        assertNotNull(floatView.getParent());
        View button = floatView.getChildAt(0);
        // Down and up at the same point 10 ms apart count as a tap, which opens the in-game switch
        // test dialog; pressing 退出 there calls the switch listener exactly once.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(host.waitFor(() -> host.showed("游戏中切换账号测试"), 2000));
        host.press("退出");
        assertEquals(1, switched[0]);

        // a vertical drag moves the button and opens nothing
        host.settle(1100);
        // The finger comes up 35 px below where it went down, which counts as a drag, so the
        // button moves and no dialog opens.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 40, 0));
        host.settle(100);
        assertNull(host.topDialog());

        // once the first activity has finished, the next one gets a button of its own
        main.finish();
        // After the first activity is finishing, getInstance gives a button bound to the new
        // activity instead of reusing the old one.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(next, FloatView.getInstance(next).getContext());
    }

    @Test
    public void payShowsItsParamsCreatesTheOrderAndFollowsThePaySwitch() {
        DemoHost host = startLoggedIn("tester01");
        host.press("pay_btn");
        // The params dialog comes first; cancelling it answers the game with the cancel toast.
        assertTrue(host.waitFor(() -> host.showed("支付接口测试 | 以下是传入的支付参数：  orderId:"), 2000));
        host.press("取消");
        assertTrue(host.waitFor(() -> host.showed("toast: 取消支付！"), 2000));

        host.settle(3000);
        host.press("pay_btn");
        host.press("支付");
        // Confirming in simulate mode reports failure and says no payment took place, yet the
        // order and paySwitch requests still reach the server with product id 1350.
        assertTrue(host.waitFor(() -> host.showed("toast: 支付失败！") && host.showed("未发生实际支付"), 5000));
        assertTrue(received("log/api/order", "productId", "1350"));
        assertTrue(received("log/api/paySwitch", "productId", "1350"));

        // When the server answers that web pay is on, the same pay opens a WapPayDialog with the
        // server's pay page instead of failing, so the failure toast count stays at 1 from the
        // earlier pay.
        StandInServer.Settings.isWapPay = true;
        host.settle(3000);
        host.press("pay_btn");
        host.press("支付");
        assertTrue(host.waitFor(() -> host.topDialog() instanceof WapPayDialog, 5000));
        assertTrue(host.waitFor(() -> host.showed("| 关闭 | web http://127.0.0.1:18090/log/wap/pay.html?gameOrderId=T"), 2000));
        assertEquals(1, host.shown.stream().filter(line -> line.equals("toast: 支付失败！")).count());
        assertFalse(host.showed("支付成功"));
    }

    @Test
    public void roleDataShowsEachSubmitTypeUploadsItAndSetsTheVipState() {
        // Marks role lyss as VIP on the server before it is submitted, so the enter-game submit
        // fills in UploadServer's VIP flag and page url.
        StandInServer.Settings.vipRoles.add("lyss");
        DemoHost host = startLoggedIn("tester01");
        host.press("bind_zone");
        // bind_zone submits type 1 (enter game): the params dialog shows, the role goes to
        // submitEntergame and the VIP state comes back from the server.
        assertTrue(host.waitFor(() -> host.showed("提交信息接口测试(进入游戏) | 以下是提交的信息：  submitType:1"), 2000));
        assertTrue(host.waitFor(() -> UploadServer.isVip && UploadServer.vipUrl.endsWith("vip.html?roleId=lyss"), 5000));
        assertTrue(received("log/api/submitEntergame", "roleId", "lyss"));
        host.press("知道了");

        int[] answers = new int[2];
        GameSetDataBack back = new GameSetDataBack() {
            @Override
            public void setDataSuccess() {
                answers[0]++;
            }

            @Override
            public void setDataFail() {
                answers[1]++;
            }
        };
        // Types 2 to 4 through DYBSDK.setData: create and exit show a dialog, level-up only
        // toasts, each is uploaded to submitGameUserInfo with its type, and each calls
        // setDataSuccess.
        for (int type = 2; type <= 4; type++) {
            DYBSDK.setData(host.current(), role(type, "lyss"), back);
        }
        assertTrue(host.waitFor(() -> host.showed("提交信息接口测试(创建角色)") && host.showed("toast: 角色升级提交数据：")
                && host.showed("提交信息接口测试(退出游戏)"), 2000));
        assertTrue(host.waitFor(() -> received("log/api/submitGameUserInfo", "submitType", "2")
                && received("log/api/submitGameUserInfo", "submitType", "3")
                && received("log/api/submitGameUserInfo", "submitType", "4") && answers[0] >= 3, 5000));
        // No submit may report failure.
        assertEquals(0, answers[1]);
    }

    @Test
    public void praiseShareAndInviteShowTheirParamsAndAnswerTheGame() {
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=");
        // Each of praise, share and invite shows its params dialog and answers the game with a
        // failure toast, never success.
        host.press("parise");
        assertTrue(host.waitFor(() -> host.showed("toast: 点赞失败！")
                && host.showed("点赞接口测试") && host.showed("mainFaceUrl:https://www.facebook.com/examplegamepage"), 2000));
        host.press("知道了");
        host.press("share");
        assertTrue(host.waitFor(() -> host.showed("toast: 分享失败！") && host.showed("| 提示 | 待打包渠道SDK后，跳转至渠道游戏社区")
                && host.showed("分享接口测试") && host.showed("shareChannel:1"), 2000));
        // Share also shows a hint dialog, so it takes two 知道了 presses to close both.
        host.press("知道了");
        host.press("知道了");
        host.press("invite");
        assertTrue(host.waitFor(() -> host.showed("toast: 邀请好友失败")
                && host.showed("邀请接口测试") && host.showed("inviteUrl:https://fb.me/YOUR_APP_LINK_ID"), 2000));
        assertFalse(host.showed("点赞成功") || host.showed("分享成功") || host.showed("邀请好友成功"));
    }

    @Test
    public void backKeyShowsWhatTheIntegrationCheckMissesAndKeepsOrClosesTheGame() {
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=");
        Activity main = host.current();
        host.press("back");
        String check = InterfaceRecordManager.check();
        // The exit dialog ends with InterfaceRecordManager.check's result from 结果： on, its
        // newlines joined by spaces, so the expected text is built the same way.
        String missing = check.substring(check.indexOf("结果：")).trim().replace('\n', ' ');
        assertTrue(host.waitFor(() -> host.showed("| 提示 | 是否退出游戏？") && host.showed(missing + " | 是的 | 再玩玩"), 2000));
        // The Application configuration warning must not appear for the demo.
        assertFalse(host.showed("未按要求配置Application"));
        // 再玩玩 keeps the game: the dialog closes and the activity is not finishing.
        host.press("再玩玩");
        host.settle(100);
        assertNull(host.topDialog());
        assertFalse(main.isFinishing());
        // 是的 closes the kept activities, then ends the process (not run here: it would end the tests)
        LifecycleCallbacks.getInstance().closeAllActivity();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutAsksThenAnswersTheGameOrSwitchesWhenItRegisteredNone() {
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=");
        Activity main = host.current();
        int[] calls = new int[2];
        // calls[0] counts logout callbacks and calls[1] switch callbacks.
        DYBSDK.switchListener(main, () -> calls[1]++);
        DYBSDK.logout(main, () -> calls[0]++);
        assertTrue(host.waitFor(() -> host.showed("| 提示 | 是否退出账号？ | 确定 | 取消"), 2000));
        host.press("取消");
        // Cancelling calls neither.
        assertArrayEquals(new int[]{0, 0}, calls);
        DYBSDK.logout(main, () -> calls[0]++);
        host.press("确定");
        assertArrayEquals(new int[]{1, 0}, calls);
        // With a null logout callback, confirming falls back to the registered switch listener.
        DYBSDK.logout(main, null);
        host.press("确定");
        assertArrayEquals(new int[]{1, 1}, calls);
    }

    @Test
    public void customerServiceShowsTheVipPageForAVipRoleAndAdsAnswerAsTheirFallbacks() {
        StandInServer.Settings.vipRoles.add("vip01");
        DemoHost host = startLoggedIn("tester01");
        Activity main = host.current();
        CustomerServiceParams vipPosition = new CustomerServiceParams();
        vipPosition.setPosition(3);
        // After vip01's enter-game submit the server marks it VIP, so service position 3 opens the
        // VIP dialog with that role's page.
        DYBSDK.setData(main, role(1, "vip01"), null);
        assertTrue(host.waitFor(() -> UploadServer.isVip && UploadServer.vipUrl.endsWith("roleId=vip01"), 5000));
        host.press("知道了");
        DYBCsComponent.getInstance().openServicePage(main, vipPosition);
        assertTrue(host.topDialog() instanceof CsVipDialog);
        assertTrue(host.waitFor(() -> host.showed("web http://127.0.0.1:18090/log/vip.html?roleId=vip01"), 2000));
        host.press("back");

        // a role that is not VIP gets the params dialog, not the last role's VIP page
        DYBSDK.setData(main, role(1, "plain01"), null);
        // The VIP lookup for plain01 must have run and cleared isVip before the service page is
        // opened again.
        assertTrue(host.waitFor(() -> received("log/api/selectRoleVipStatus", "roleId", "plain01") && !UploadServer.isVip, 5000));
        host.press("知道了");
        DYBCsComponent.getInstance().openServicePage(main, vipPosition);
        assertTrue(host.topDialog() instanceof SimulateDialog);
        assertTrue(host.waitFor(() -> host.showed("| 调用客服接口 | 以下是提交的信息："), 2000));
        host.press("知道了");

        boolean[] adInit = {false};
        // With no ad adapter, init calls back at once (checked right after, with no wait), and
        // none of the show calls opens a dialog.
        DYBAdComponent.getInstance().init(main, () -> adInit[0] = true);
        assertTrue(adInit[0]);
        DYBAdComponent.getInstance().showBannerAd(main, null);
        DYBAdComponent.getInstance().showInsertAd(main, null);
        DYBAdComponent.getInstance().showVideoAd(main, null);
        DYBAdComponent.getInstance().showVideoAd(main, 1, null);
        assertNull(host.topDialog());
    }

    @Test
    public void pluginsGetInitAndResumeAndBuglyStartsThroughTheApplicationsProxyCalls() {
        // Starting the demo is enough: the test plugin logs init and onResume under the SDK tag,
        // and Bugly gets the demo app id through the application's proxy calls.
        DemoHost.start("userAdapter=", "payAdapter=");
        assertTrue(ShadowLog.getLogsForTag("DYB_SDK").stream().anyMatch(log -> log.msg.equals("TestPlugin init")));
        assertTrue(ShadowLog.getLogsForTag("DYB_SDK").stream().anyMatch(log -> log.msg.equals("TestPlugin onResume")));
        assertEquals("demo_bugly_app_id", CrashReport.getAppID());
    }

    @Test
    public void initJoinsBuildTheCsAdapterAndRunTheGameVersionCheckWithItsDownload() throws Exception {
        // needUpdate makes the version check report an update; naming DYBCsAdapter as csAdapter
        // has that adapter built during init.
        StandInServer.Settings.needUpdate = true;
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=", "csAdapter=com.dorrivan.integrate.adapter.DYBCsAdapter");
        assertTrue(received("log/api/versionVerify", "gameVersion", "0.1.0"));
        assertTrue(host.waitFor(() -> host.showed("游戏版本有更新"), 5000));
        host.press("继续下载"); // the device is on mobile data
        assertTrue(host.waitFor(() -> host.showed("toast: 开始下载游戏更新")
                && host.showed("typ=application/vnd.android.package-archive"), 5000));
        File apk = new File(host.current().getExternalFilesDir(null), "2.0.0.apk");
        assertEquals("stand-in update package download/game-2.0.0.apk",
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        // the customer-service adapter built at init takes the call: no simulate dialog
        DYBCsComponent.getInstance().openServicePage(host.current(), new CustomerServiceParams());
        assertNull(host.topDialog());
    }
}
