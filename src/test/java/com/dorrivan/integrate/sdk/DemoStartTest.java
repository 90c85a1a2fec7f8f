/*
 * Starts the demo app and checks three things: the seven buttons it renders, the init-success
 * toast, and that init is reported to the log server's submitInit path.
 */
package com.dorrivan.integrate.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.DemoHost;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DemoStartTest {

    @Test
    public void startShowsTheSevenButtonsAndInitSuccessReportedToTheLogServer() {
        DemoHost host = DemoHost.start("userAdapter=", "payAdapter=");
        // DemoHost renders each button as its id in brackets followed by its text, in layout
        // order.
        assertTrue(host.showed("[login_btn] 登录 [login_view_btn] 切换账号 [pay_btn] 支付 [bind_zone] 提交角色信息 [parise] 点赞 [share] 分享 [invite] 邀请"));
        assertTrue(host.waitFor(() -> host.showed("toast: 初始化成功！"), 5000));
        assertTrue(host.waitFor(() -> StandInServer.requests().stream()
                .anyMatch(r -> r.path.equals("log/api/submitInit")), 5000));
    }
}
