/*
 * Drives the demo app under Robolectric through the pay button with the DYB channel, and checks
 * the pay flow's requests (as StandInServer records them) and the toasts and dialogs the host saw.
 * The helpers build on each other: loggedIn signs a guest in, loggedInAndPaying also presses pay,
 * and atThePayPage also picks a pay way and waits for H5WebActivity. Tests steer the server
 * through the static StandInServer.Settings fields and markPaid, then read requests back through
 * received and sent.
 */
package com.dorrivan.integrate.sdk;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorrivan.gamecenter.sdk.activity.H5WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import host.DemoHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The demo's pay button with the DYB channel: the log server's order and pay switch, then the
 * game-center pay flow (pay ways, order, pay page, query), whose billing stand-in answers unpaid
 * unless the test itself marks the order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class DybPayTest {

    @Before
    public void resetServer() {
        // Runs before every test, because the tests change static StandInServer.Settings fields
        // and read StandInServer.requests(), both shared across tests.
        StandInServer.reset();
    }

    private static boolean received(String path) {
        // Paths must match in full, so "gc/sdk.order.php" matches only that exact path and not a
        // longer path that contains it.
        return StandInServer.requests().stream().anyMatch(r -> r.path.equals(path));
    }

    private static String sent(String path, String key) {
        // Keeps the value from the last matching request, because later matches overwrite earlier
        // ones; gives null when no request to the path was recorded.
        String value = null;
        for (StandInServer.Request request : StandInServer.requests()) {
            if (request.path.equals(path)) {
                value = request.params.get(key);
            }
        }
        return value;
    }

    /** Logs a guest in through the channel and waits out the 3-second window of the next call. */
    private static DemoHost loggedIn() {
        DemoHost host = DemoHost.start();
        host.press("login_btn");
        // The login-way dialog must be showing before its quick-start image can be pressed.
        assertTrue(host.waitFor(() -> host.showed("选择登录方式"), 3000));
        host.press("img_quick_start");
        assertTrue(host.waitFor(() -> host.showed("toast: 账号登录成功！"), 5000));
        host.settle(3000);
        return host;
    }

    private static DemoHost loggedInAndPaying() {
        DemoHost host = loggedIn();
        host.press("pay_btn");
        return host;
    }

    private static DemoHost atThePayPage(String payWay) {
        DemoHost host = loggedInAndPaying();
        assertTrue(host.waitFor(() -> host.showed("选择支付方式"), 5000));
        host.press(payWay);
        // Reaching H5WebActivity means an order was placed, so callers can read its orderId extra
        // and the order request's parameters.
        assertTrue(host.waitFor(() -> host.current() instanceof H5WebActivity, 5000));
        return host;
    }

    @Test
    public void anUnpaidOrderEndsInPayFail() {
        DemoHost host = atThePayPage("微信支付");
        assertTrue(received("log/api/order") && received("log/api/paySwitch"));
        // Pressing the WeChat way sends pay_way "32"; the Alipay tests below expect "33".
        assertEquals("32", sent("gc/sdk.order.php", "pay_way"));
        assertEquals("100", sent("gc/sdk.order.php", "order_rmb"));
        host.press("back");
        // the page asks the server again for five seconds before it fails the pay
        assertTrue(host.waitFor(() -> host.showed("toast: 支付失败！"), 8000));
        assertTrue(received("gc/sdk.query_pay.php"));
        // An unpaid order must give neither the success toast nor the payment upload.
        assertFalse(host.showed("toast: 支付成功！") || received("log/client/log/payment"));
    }

    @Test
    public void anOrderTheServerMarkedPaidEndsInPaySuccessItsUploadAndThePlugins() {
        DemoHost host = atThePayPage("支付宝支付");
        assertEquals("33", sent("gc/sdk.order.php", "pay_way"));
        // The order id comes from the pay page's intent extra; the assert needs markPaid to return
        // true for it before the page is left.
        assertTrue(StandInServer.markPaid(host.current().getIntent().getStringExtra("orderId")));
        host.press("back");
        assertTrue(host.waitFor(() -> host.showed("toast: 支付成功！") && received("log/client/log/payment"), 5000));
        // ShadowLog collects android.util.Log output, so the plugin's pay-success line shows up
        // here.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("TestPlugin onPaySuccess")));
    }

    @Test
    public void anOrderTheServerRecordsWhileThePageAsksAgainEndsInPaySuccess() {
        DemoHost host = atThePayPage("微信支付");
        String orderId = host.current().getIntent().getStringExtra("orderId");
        host.press("back");
        // Waits for the first query after leaving the page, then marks the order paid one second
        // later, inside the five-second window in which the page asks again.
        assertTrue(host.waitFor(() -> received("gc/sdk.query_pay.php"), 5000));
        host.settle(1000);
        assertTrue(StandInServer.markPaid(orderId));
        assertTrue(host.waitFor(() -> host.showed("toast: 支付成功！"), 5000));
        // A later query that sees the paid order must end in success alone, with no earlier fail
        // toast.
        assertFalse(host.showed("toast: 支付失败！"));
    }

    @Test
    public void thePayWayDialogsBackFailsThePayAndASingleWayIsTheOnlyChoice() {
        DemoHost host = loggedInAndPaying();
        assertTrue(host.waitFor(() -> host.showed("选择支付方式"), 5000));
        host.press("img_back");
        assertTrue(host.waitFor(() -> host.showed("toast: 支付失败！"), 3000));

        StandInServer.Settings.wxPay = false;
        // Waits out the 3-second window that follows the failed pay before pay is pressed again.
        host.settle(3000);
        host.press("pay_btn");
        // With WeChat turned off, the dialog still opens, and its shown text lists Alipay as the
        // only way.
        assertTrue(host.waitFor(() -> host.shown.contains("dialog:  | 选择支付方式 | 支付宝支付"), 5000));
        host.press("支付宝支付");
        assertTrue(host.waitFor(() -> host.current() instanceof H5WebActivity, 5000));
        // Two pays ran here, but sent returns the last order's value; the first pay was cancelled
        // at the dialog and made no order.
        assertEquals("33", sent("gc/sdk.order.php", "pay_way"));
    }

    @Test
    public void aClosedPayOrInvalidPayWaysShowTheirToastsAndNoOrder() {
        // A payStatus of 0 stops the pay with the not-open toast.
        StandInServer.Settings.payStatus = 0;
        DemoHost host = loggedInAndPaying();
        assertTrue(host.waitFor(() -> host.showed("toast: 支付功能暂未开放"), 5000));

        StandInServer.Settings.payStatus = 1;
        StandInServer.Settings.wxPay = false;
        StandInServer.Settings.aliPay = false;
        host.settle(3000);
        host.press("pay_btn");
        // With both ways off, pay stops with the parameter-error toast before any order is
        // requested.
        assertTrue(host.waitFor(() -> host.showed("toast: 支付参数错误"), 5000));
        assertFalse(received("gc/sdk.order.php"));
    }

    @Test
    public void theServersConfineSwitchesStopThePay() {
        StandInServer.Settings.confineChannelPay = true;
        DemoHost host = loggedInAndPaying();
        assertTrue(host.waitFor(() -> received("log/api/paySwitch"), 5000));
        host.settle(1000);
        // With confineChannelPay set, the flow stops after the pay switch: no pay-way check and no
        // dialog.
        assertFalse(received("gc/sdk.check_payway.php") || host.topDialog() != null);

        StandInServer.Settings.confine = true;
        host.press("bind_zone"); // its upload's answer carries the confine switch
        assertTrue(host.waitFor(() -> received("log/api/submitEntergame"), 5000));
        host.settle(3000);
        host.press("pay_btn");
        assertTrue(host.waitFor(() -> host.showed("toast: 您暂时无法支付"), 3000));
    }

    @Test
    public void offlineTheChannelsPayOnlyLogs() {
        DemoHost host = loggedIn();
        ConnectivityManager network = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric then reports no active network to the app.
        shadowOf(network).setActiveNetworkInfo(null);
        host.press("pay_btn");
        assertTrue(host.waitFor(() -> received("log/api/paySwitch"), 5000));
        host.settle(1000);
        // Offline, the flow stops after the pay switch: no pay-way check and no fail toast.
        assertFalse(received("gc/sdk.check_payway.php") || host.showed("toast: 支付失败！"));
    }
}
