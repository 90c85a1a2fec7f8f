/*
 * Exercises the simulate mode's refusals and error paths through DemoHost, a demo app started here
 * with empty userAdapter and payAdapter settings. Tests press buttons by id or text, wait for
 * toasts and dialogs, and check which requests reached the log server. The payParams, role,
 * startLoggedIn and received helpers come from SimulateModeTest. Callback results are collected in
 * small arrays so the anonymous callbacks can write to them.
 */
package com.dorrivan.integrate;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorrivan.achive.SimulateLoginDialog;
import com.dorrivan.achive.SimulateUtils;
import com.dorrivan.integrate.adapter.ActivityListenerAdapter;
import com.dorrivan.integrate.api.SDKDYB;
import com.dorrivan.integrate.bean.LoginResult;
import com.dorrivan.integrate.bean.PayParams;
import com.dorrivan.integrate.callback.GameNewPayCallBack;
import com.dorrivan.integrate.callback.GameSetDataBack;
import com.dorrivan.integrate.helper.UploadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.DemoHost;
import standin.StandInServer;

import static com.dorrivan.achive.SimulateModeTest.payParams;
import static com.dorrivan.achive.SimulateModeTest.received;
import static com.dorrivan.achive.SimulateModeTest.role;
import static com.dorrivan.achive.SimulateModeTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and error paths that the simulate mode's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulateModeRulesTest {

    @Before
    @After
    public void resetServer() {
        StandInServer.reset();
    }

    /** Counts the pay answers: success, fail, cancel. */
    private static GameNewPayCallBack payAnswers(int[] answers) {
        // Each answer increments its own slot in the caller's array, so a test can compare the
        // whole array at once. For example, "[0, 1, 0]" means exactly one failure. Transaction ids
        // are not counted.
        return new GameNewPayCallBack() {
            @Override
            public void payTransactionId(String transactionId) {
            }

            @Override
            public void paySuccess() {
                answers[0]++;
            }

            @Override
            public void payFail() {
                answers[1]++;
            }

            @Override
            public void payCancel() {
                answers[2]++;
            }
        };
    }

    @Test
    public void theLoginDialogRefusesABadAccountAndCancelReportsALoginFailure() {
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=");
        host.press("login_view_btn");
        // An empty account is typed into the switch-account dialog, and pressing login is refused
        // with a toast while the dialog stays open.
        host.press("input=");
        host.press("登录");
        assertTrue(host.waitFor(() -> host.showed("toast: 输入账号不合法"), 2000));
        // Cancelling the switch dialog reports the switch-failure toast.
        host.press("取消");
        assertTrue(host.waitFor(() -> host.showed("toast: 切换账号失败！"), 2000));

        String[] failure = {null};
        // With an empty account, onFail is called before login returns, since it is checked with
        // no wait. No login request is sent.
        SimulateUtils.getInstance().login(host.current(), "", new SimulateUtils.SimulateUtilsCallBack() {
            @Override
            public void onSuccess(String info) {
            }

            @Override
            public void onFail(String info) {
                failure[0] = info;
            }
        });
        assertEquals("账号不能为空", failure[0]);
        assertFalse(received("log/api/login", null, null));
    }

    @Test
    public void theBackKeyClosesTheLoginDialogAsCancelDoesAndALateAnswerFindsItClosed() {
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=");
        host.press("login_btn");
        // Back closes the dialog opened by login_btn just as cancel does, and shows the
        // account-login failure text rather than the switch text.
        host.press("back");
        assertTrue(host.waitFor(() -> host.showed("toast: 账号登录失败！"), 2000));
        assertNull(host.topDialog());

        // closed while its login is on the way: the answer still reaches the game
        host.press("login_view_btn");
        host.press("input=tester01");
        host.press("登录");
        // Back is pressed while the login request is still in flight. Both the failure toast and,
        // later, the success toast appear.
        host.press("back");
        assertTrue(host.waitFor(() -> host.showed("toast: 切换账号失败！") && host.showed("toast: 切换账号成功！"), 5000));
        // Gives the late answer time to run, then confirms it does not reopen a dialog.
        host.settle(500);
        assertNull(host.topDialog());
    }

    @Test
    public void loginAndPayThrottlesRefuseASecondCallWithinThreeSeconds() {
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=");
        host.press("login_btn");
        host.press("取消");
        // A second login press right after cancel opens no dialog; no toast is checked for login.
        host.press("login_btn");
        host.settle(100);
        assertNull(host.topDialog());

        host.press("pay_btn");
        host.press("取消");
        host.press("pay_btn");
        assertTrue(host.waitFor(() -> host.showed("toast: 请求频繁，请稍后重试~"), 2000));
        assertNull(host.topDialog());
        // After 3 seconds the pay throttle lets the next press open the pay dialog again.
        host.settle(3000);
        host.press("pay_btn");
        assertNotNull(host.topDialog());
    }

    @Test
    public void payAndRoleDataParamChecksRefuseWithTheirMessage() {
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=");
        Activity main = host.current();
        int[] answers = new int[3];
        PayParams pay = payParams();
        // A money value of "0" fails the pay check, which requires a number above zero in yuan.
        pay.setMoney("0");
        DYBSDK.startPay(main, pay, payAnswers(answers));
        // role(5, …) draws the submitType refusal, whose message lists 1 to 4 as the only allowed
        // values.
        DYBSDK.setData(main, role(5, "lyss"), null);
        assertTrue(host.waitFor(() -> host.showed("toast: 支付参数错误：支付金额money须为大于0的数字（单位：元）")
                && host.showed("toast: 提交信息参数错误：submitType须为1（进入游戏）、2（创建角色）、3（角色升级）或4（退出游戏）"), 2000));
        assertNull(host.topDialog());
        // Neither check opened a pay dialog, and no role upload reached the log server.
        assertFalse(received("log/api/submitGameUserInfo", null, null));
    }

    @Test
    public void theLogServersConfineRefusesLoginAndAConfinedPaySwitchStopsThePay() {
        StandInServer.Settings.confine = true;
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=");
        // The confine state arrives asynchronously, so the test waits for it before pressing
        // login.
        assertTrue(host.waitFor(() -> SDKDYB.getInstance().isConfined(), 5000));
        host.press("login_btn");
        assertTrue(host.waitFor(() -> host.showed("toast: 您暂时无法登陆"), 2000));
        assertNull(host.topDialog());

        // Cleared so the second host can log in. Confinement is then applied only to the pay
        // switch.
        StandInServer.Settings.confine = null;
        DemoHost payHost = startLoggedIn("tester01");
        StandInServer.Settings.confineChannelPay = true;
        int[] answers = new int[3];
        SDKDYB.getInstance().py(payHost.current(), payParams(), payAnswers(answers));
        assertTrue(payHost.waitFor(() -> received("log/api/paySwitch", null, null), 5000));
        payHost.settle(500);
        // A confined pay switch stops the pay silently: none of the three callbacks fire and no
        // dialog is shown.
        assertEquals("[0, 0, 0]", Arrays.toString(answers));
        assertNull(payHost.topDialog());
    }

    @Test
    public void theEmulatorBanRefusesLoginOnAnEmulatorOnlyWhenTheConfigAsksForIt() {
        // An emulator-style build fingerprint is used for both hosts, so only jinzhimoniqi decides
        // the outcome.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        DemoHost banned = DemoHost.start("userAdapter=", "payAdapter=", "jinzhimoniqi=true");
        banned.press("login_btn");
        assertTrue(banned.waitFor(() -> banned.showed("toast: 检测到您当前为模拟器环境，暂时无法登陆"), 2000));
        assertNull(banned.topDialog());

        // With jinzhimoniqi=false the same fingerprint still gets the simulate login dialog.
        DemoHost allowed = DemoHost.start("userAdapter=", "payAdapter=", "jinzhimoniqi=false");
        allowed.press("login_btn");
        assertTrue(allowed.topDialog() instanceof SimulateLoginDialog);
    }

    @Test
    public void permissionResultsBeforeAnActivityCallbackAreHandedOnOnceItIsSet() {
        DemoHost.start("userAdapter=", "payAdapter=");
        List<Integer> seen = new ArrayList<>();
        ActivityListenerAdapter channel = new ActivityListenerAdapter() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Only request code 0x3d is recorded, so results for other requests cannot affect
                // the list.
                if (requestCode == 0x3d) {
                    seen.add(grantResults[0]);
                }
            }
        };
        String[] camera = {Manifest.permission.CAMERA};
        // No activity callback is set yet, so the result is held rather than delivered.
        DYBSDK.onRequestPermissionsResult(0x3d, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(seen.isEmpty());
        // Setting the callback hands on the held GRANTED result. DENIED then goes straight
        // through. Setting the callback a second time does not replay anything, so the list holds
        // exactly two entries.
        SDKDYB.getInstance().setActivityCallback(channel);
        DYBSDK.onRequestPermissionsResult(0x3d, camera, new int[]{PackageManager.PERMISSION_DENIED});
        SDKDYB.getInstance().setActivityCallback(channel);
        assertEquals(Arrays.asList(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED), seen);
    }

    @Test
    public void withSdkPermissionsAndEveryOneGrantedInitGoesOnAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, so init with sdkPermissions=true can
        // proceed without asking and report success.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=", "sdkPermissions=true");
        assertTrue(host.waitFor(() -> host.showed("toast: 初始化成功！"), 5000));
    }

    @Test
    public void anUploadAnsweredWithABadCodeReportsSetDataFail() {
        DemoHost host = startLoggedIn("tester01");
        // The original key is saved and restored in finally, so later tests upload with the real
        // key.
        Object logKey = ReflectionHelpers.getStaticField(UploadServer.class, "logKey");
        // as an app packaged with a key the log server does not know
        ReflectionHelpers.setStaticField(UploadServer.class, "logKey", "unknown_key");
        try {
            int[] failures = {0};
            DYBSDK.setData(host.current(), role(2, "lyss"), new GameSetDataBack() {
                @Override
                public void setDataSuccess() {
                }

                @Override
                public void setDataFail() {
                    failures[0]++;
                }
            });
            // The bad answer code must produce exactly one setDataFail.
            assertTrue(host.waitFor(() -> failures[0] == 1, 5000));
        } finally {
            ReflectionHelpers.setStaticField(UploadServer.class, "logKey", logKey);
        }
    }

    @Test
    public void aPaySwitchErrorGoesToTheSimulatePayAndANetworkFaultOnlyToAHint() {
        DemoHost host = startLoggedIn("tester01");
        Activity main = host.current();
        int[] answers = new int[3];
        // A user id the server does not know makes the pay switch answer with an error. That error
        // falls through to simulate pay, which calls payFail and states that no real payment took
        // place.
        LoginResult stranger = new LoginResult();
        stranger.setUserId("999999");
        SDKDYB.getInstance().setLoginResult(stranger);
        SDKDYB.getInstance().py(main, payParams(), payAnswers(answers));
        assertTrue(host.waitFor(() -> answers[1] == 1 && host.showed("未发生实际支付"), 5000));

        // Points logUrl at port 1 on loopback, where the connection is expected to fail. The
        // network fault only shows a hint and leaves the answers at one failure.
        SDKDYB.getInstance().getSDKParams().put("logUrl", "http://127.0.0.1:1/log/");
        SDKDYB.getInstance().py(main, payParams(), payAnswers(answers));
        assertTrue(host.waitFor(() -> host.showed("toast: 请检查您的网络连接状态后重试"), 5000));
        assertEquals("[0, 1, 0]", Arrays.toString(answers));
    }
}
