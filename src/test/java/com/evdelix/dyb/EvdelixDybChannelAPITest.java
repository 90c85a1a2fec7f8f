/*
 * Runs the DYB channel adapter through UnionHost's init, login, buy, role-data upload, restart and
 * exit. It checks the result codes each call answered, which UnionHost keeps in finished as
 * "<code> <json>" strings in the order they arrived. Failures are forced by swapping shared SDK
 * state (the session's app id, UserManager's appKey), each restored in a finally block so other
 * tests see the original.
 */
package com.evdelix.dyb;

import com.dorrivan.gamecenter.sdk.bean.UserSession;
import com.dorrivan.integrate.api.UserManager;
import com.dorrivan.integrate.manager.InterfaceRecordManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import host.UnionHost;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The DYB channel plug-in as the union host runs it (host.UnionHost does the host's part). */
@RunWith(RobolectricTestRunner.class)
public class EvdelixDybChannelAPITest {

    @Before
    public void resetServer() {
        StandInServer.reset();
    }

    @Test
    public void loginAnswersTheChannelsUserAndAnUnpaidBuyEndsInEleven() throws Exception {
        UnionHost union = new UnionHost();
        union.init();
        union.login();
        // Entry 0 is init's "0 null" and entry 1 is the login answer; substring(2) drops its code
        // and the space, so "0 {...}" gives the JSON. This only works for one-digit codes.
        JSONObject login = new JSONObject(union.finished.get(1).substring(2));
        assertEquals("0", union.finished.get(1).substring(0, 1));
        assertEquals(UserManager.getInstance().getUserId(), login.getString("uid"));
        assertEquals(UserManager.getInstance().getToken(), login.getString("sessionID"));
        assertEquals("dyb", login.getString("channelId"));

        union.buy();
        union.host.press("支付宝支付");
        assertTrue(union.host.waitFor(() -> union.host.showed("activity: H5WebActivity"), 5000));
        union.host.press("back");
        // Waits for three entries: init, login and the buy's answer.
        union.awaitFinished(3);
        // Backing out of the unpaid pay page answers the buy with 11 and no data.
        assertEquals("[0 null, " + union.finished.get(1) + ", 11 null]", union.finished.toString());
    }

    @Test
    public void aRefusedInitIsEightAndARefusedLoginFour() throws Exception {
        UnionHost union = new UnionHost();
        String appId = UserSession.getInstance().getAppId();
        // An app id the server doesn't know makes init answer 8; the finally block restores the
        // shared session's app id even if init throws.
        UserSession.getInstance().setAppId("9999");
        try {
            union.init();
        } finally {
            UserSession.getInstance().setAppId(appId);
        }
        assertEquals("[8 null]", union.finished.toString());

        UnionHost again = new UnionHost();
        again.init();
        Object appKey = ReflectionHelpers.getStaticField(UserManager.class, "appKey");
        // appKey is a private static, so it is swapped by reflection to make the login fail with
        // 4.
        ReflectionHelpers.setStaticField(UserManager.class, "appKey", "unknown_key");
        try {
            again.login();
        } finally {
            ReflectionHelpers.setStaticField(UserManager.class, "appKey", appKey);
        }
        assertEquals("[0 null, 4 null]", again.finished.toString());
    }

    @Test
    public void roleDataGoesOnForActionsOneToThreeOnlyAndNotWithAKeyMissing() throws Exception {
        UnionHost union = new UnionHost();
        union.init();
        union.login();
        for (int action = 1; action <= 4; action++) {
            union.uploadUserData(action);
        }
        // Actions 1 to 3 each send a request; action 4 sends nothing.
        assertTrue(union.host.showed("uploadUserData 1 sent: [") && union.host.showed("log/api/submitEntergame"));
        assertTrue(union.host.showed("uploadUserData 3 sent: [log/api/submitGameUserInfo"));
        assertTrue(union.host.showed("uploadUserData 4 sent: []"));

        int before = StandInServer.requests().size();
        // The data has only action and roleID, so no request goes out; this is checked by the
        // request count staying the same after a one-second settle.
        union.channel.uploadUserData(union.game, new JSONObject().put("action", 1).put("roleID", "r1"));
        union.host.settle(1000);
        assertEquals(before, StandInServer.requests().size());
    }

    @Test
    public void aRestartReachesTheSdkAndContinuingTheGameAnswersNothingExitingTwentyFive() throws Exception {
        UnionHost union = new UnionHost();
        union.init();
        union.channel.onRestart(union.game);
        // The restart call must reach the SDK, which records it under ON_RESTART.
        assertTrue(InterfaceRecordManager.hasRecord(InterfaceRecordManager.ON_RESTART));
        union.exit("继续游戏");
        // Choosing to continue the game adds no answer.
        assertEquals("[0 null]", union.finished.toString());
        union.exit("退出游戏");
        // Choosing to exit answers 25 with the chosen label, content 32 and an empty extra.
        assertEquals("[0 null, 25 {\"msg\":\"退出游戏\",\"content\":32,\"extra\":\"\"}]", union.finished.toString());
    }
}
