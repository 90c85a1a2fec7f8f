/*
 * Drives the game-center login dialogs through a Game helper the way a player would, then checks
 * both the screens and the requests StandInServer recorded. Each test starts a game, opens the
 * login flow with game.login(), and clicks and types by view-id name. It then waits with
 * game.waitFor until a login reaches game.logins or a request shows up in sent(path). The server
 * is reset before every test, so request counts start at zero. Existing accounts come from
 * Game.account or Game.phoneAccount, and loginOnThisDevice also makes the device remember one.
 * Most tests end by checking that no dialog is left open.
 */
package com.dorrivan.gamecenter.screens;

import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.util.AccountStore;
import com.dorrivan.gamecenter.sdk.util.AppPreferences;
import com.dorrivan.gamecenter.sdk.util.ImageCodeUtil;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

import static com.dorrivan.gamecenter.screens.Game.dialogs;
import static com.dorrivan.gamecenter.screens.Game.sent;
import static com.dorrivan.gamecenter.screens.Game.showing;
import static com.dorrivan.gamecenter.screens.Game.text;
import static com.dorrivan.gamecenter.screens.Game.toast;
import static com.dorrivan.gamecenter.screens.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game-center login screens, opened by DybSdkMatrix.executeLogin in a game and worked as a
 * player would, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * Set in every test, directly or through fillInPhoneRegister, because finishRequests calls
     * finish on it after each test.
     */
    private Game game;

    @Before
    public void resetServer() {
        // reset follows start so that requests recorded by an earlier test cannot change counts
        // such as sent("login.php").size().
        StandInServer.start();
        StandInServer.reset();
    }

    @After
    public void finishRequests() {
        // Only the last Game assigned to the field is finished here; the separate games made by
        // loginOnThisDevice are not.
        game.finish();
    }

    @Test
    public void quickStartLogsANewGuestInReportsItAndShowsTheFloatIcon() {
        game = Game.start();
        // ten account logins today, but init's verify-code flag is off: no captcha
        countLoginsToday(10);
        game.login();
        assertTrue(game.waitFor(() -> showing("img_quick_start")));
        game.click("img_quick_start");

        // Waiting for the announcement request as well as the login keeps the checks below from
        // running before the SDK's post-login requests have gone out.
        assertTrue(game.waitFor(() -> !game.logins.isEmpty() && !sent("wap/sdk.announcement.php").isEmpty()));
        // Each game.logins entry reads as digits, a space, a name of at least eight word
        // characters, a space and true; newly made accounts end in true in these tests and
        // existing ones in false.
        assertTrue(game.logins.get(0), game.logins.get(0).matches("\\d+ \\w{8,} true"));
        assertEquals(1, sent("register.php").size());
        // The REG report is tied to this guest by the user_id prefix of the first login entry,
        // e.g. an entry "42 abcdefgh true" matches a report whose user_id is 42.
        assertTrue(game.waitFor(() -> sent("sdk.submit_data.php").stream().anyMatch(r -> r.params.get("submit_type").equals("REG")
                && game.logins.get(0).startsWith(r.params.get("user_id") + " "))));
        assertTrue(dialogs().isEmpty());
        // The float icon sits in the game activity's own view tree, so it is looked up there
        // rather than in a dialog.
        assertTrue(game.activity.findViewById(ResourceHelper.getViewId("img_float_window")).isShown());
    }

    @Test
    public void phoneRegisterSendsACodeToThePhoneAndRegistersItWithTheCode() {
        fillInPhoneRegister();
        // Asking for the code starts the button's countdown, which the test recognises only by the
        // prefix of its text.
        assertTrue(((Button) view("btn_identifying_code")).getText().toString().startsWith("剩余"));
        game.click("btn_sure");

        assertTrue(game.waitFor(() -> !game.logins.isEmpty()));
        assertTrue(game.logins.get(0).endsWith(" true"));
        StandInServer.Request register = sent("register_verify.php").get(0);
        assertEquals("13800138000", register.params.get("uname"));
        assertEquals("abc123", register.params.get("pwd"));
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void phoneRegisterClosedBeforeItsLoginAnswersStillLogsTheNewAccountIn() {
        fillInPhoneRegister();
        // The click goes to the view directly and the back button follows at once; the new account
        // must still be logged in after the dialog is gone.
        view("btn_sure").performClick();
        game.click("img_back");

        assertTrue(game.waitFor(() -> !game.logins.isEmpty()));
        assertTrue(game.logins.get(0).endsWith(" true"));
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void accountLoginSendsNameAndPasswordAndCanShowThePassword() throws Exception {
        // The account exists on the server, but this device has never logged into it, so the
        // dialog opens without a saved account.
        Game.account("player01", "abc123");
        game = Game.start();
        game.login();
        assertTrue(game.waitFor(() -> showing("img_user_register")));
        game.click("img_user_register");
        game.type("et_user_name", "player01");
        game.type("et_pwd", "abc123");
        EditText pwd = view("et_pwd");
        // The password starts masked, and cb_show_pwd swaps in a transformation that shows it; the
        // pwd sent below is still the plain typed text.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        game.click("cb_show_pwd");
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        game.click("btn_sure");

        assertTrue(game.waitFor(() -> !game.logins.isEmpty()));
        // An existing account's entry ends in false, and a LOGIN report follows the login.
        assertTrue(game.logins.get(0).endsWith(" false"));
        assertEquals("abc123", sent("login.php").get(0).params.get("pwd"));
        assertTrue(game.waitFor(() -> sent("sdk.submit_data.php").stream().anyMatch(r -> r.params.get("submit_type").equals("LOGIN"))));
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void laterTheSavedBoundAccountLogsInAfterTheCountdown() throws Exception {
        // The device remembers this phone account, so the next login shows the saved-account
        // screen with tv_user and btn_switch instead of the form.
        Game.phoneAccount("13800138000", "abc123");
        loginOnThisDevice("13800138000", "abc123");

        game = Game.start();
        game.login();
        assertEquals("账号:13800138000", ((TextView) view("tv_user")).getText().toString());
        // The switch button carries the remaining seconds in brackets, checked as a single digit
        // from 1 to 4.
        assertTrue(((Button) view("btn_switch")).getText().toString().matches("切换账号\\([1-4]\\)"));
        assertTrue(game.waitFor(() -> !game.logins.isEmpty()));
        assertTrue(game.logins.get(0).endsWith(" false"));
        // Two login.php requests: one from loginOnThisDevice, and one sent without any click once
        // the countdown ends.
        assertEquals(2, sent("login.php").size());
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void laterASavedAccountTheServerRefusesShowsTheServersMessage() throws Exception {
        Game.phoneAccount("13800138000", "abc123");
        loginOnThisDevice("13800138000", "abc123");
        // The password changes on the server after the device saved the old one, so the saved
        // credentials no longer match.
        Game.newPassword("13800138000", "newpw456");

        game = Game.start();
        game.login();
        // The refused automatic login is the second login.php; the dialog closes, the toast equals
        // the dyb_web_user_pass_error string and nothing reaches game.logins.
        assertTrue(game.waitFor(() -> sent("login.php").size() == 2 && dialogs().isEmpty()));
        assertEquals(text(ResourceHelper.getStringId("dyb_web_user_pass_error")), toast());
        assertTrue(game.logins.isEmpty());
    }

    @Test
    public void laterTheLoginDialogListsTheSavedAccountToPickOrDelete() throws Exception {
        Game.account("player01", "abc123");
        loginOnThisDevice("player01", "abc123");

        game = Game.start();
        game.login();
        // Switching opens the login form already filled with the saved name and password.
        game.click("btn_switch");
        assertEquals("player01", ((EditText) view("et_user_name")).getText().toString());
        assertEquals("abc123", ((EditText) view("et_pwd")).getText().toString());
        // The name is cleared before opening the list, so that picking the row is what fills it
        // back in.
        game.type("et_user_name", "");
        game.click("img_user_list");
        // The account list opens as a PopupWindow, which Robolectric's application shadow returns
        // as its latest popup.
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = list.getContentView().findViewById(ResourceHelper.getViewId("list_items"));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("最近登录", ((TextView) rows.getChildAt(0).findViewById(ResourceHelper.getViewId("tv_last_login"))).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("player01", ((EditText) view("et_user_name")).getText().toString());
        assertFalse(list.isShowing());

        game.click("img_user_list");
        // Deleting the only row empties AccountStore and closes the list.
        rows.getChildAt(0).findViewById(ResourceHelper.getViewId("dyb_item_del")).performClick();
        assertEquals(0, AccountStore.getAccountCount());
        assertFalse(list.isShowing());
        // switching stopped the countdown: the saved account is not logged in behind the dialog
        game.settle(4500);
        game.settle(300);
        assertEquals(1, sent("login.php").size());
    }

    @Test
    public void laterAnUnboundAccountGetsTheBindTipToPlayOrBindItsGuestAccount() {
        game = Game.start();
        game.login();
        assertTrue(game.waitFor(() -> showing("img_quick_start")));
        game.click("img_quick_start");
        assertTrue(game.waitFor(() -> !game.logins.isEmpty()));
        // The guest's generated name is read from AccountStore's current login account, since
        // quick start picks it.
        String guest = AccountStore.getLoginAccount().getUserName();

        // A second start on the same device finds the saved guest, which has no phone, and shows
        // btn_play and btn_bind.
        game = Game.start();
        game.login();
        assertTrue(game.waitFor(() -> showing("btn_play")));
        assertEquals("账号:" + guest, ((TextView) view("tv_user")).getText().toString());
        game.click("btn_play");
        // Playing logs the guest in with no wait or countdown, as an existing account whose entry
        // ends in false.
        assertEquals(1, game.logins.size());
        assertTrue(game.logins.get(0).endsWith(" false"));
        assertTrue(dialogs().isEmpty());

        // A third start reaches the same choice; binding opens the form with the guest's name
        // already filled in.
        game = Game.start();
        game.login();
        assertTrue(game.waitFor(() -> showing("btn_bind")));
        game.click("btn_bind");
        assertEquals(guest, ((EditText) view("et_user_name")).getText().toString());
        game.type("et_phone", "13900139000");
        game.click("btn_identifying_code");
        assertTrue(game.waitFor(() -> ((Button) view("btn_identifying_code")).getText().toString().startsWith("剩余")));
        assertEquals(guest, sent("bind_name.php").get(0).params.get("uname"));
        // StandInServer.lastVerifyCode returns the code it issued to that phone, so the right code
        // can be typed without reading any message.
        game.type("et_verify", StandInServer.lastVerifyCode("13900139000"));
        game.click("btn_register");

        assertTrue(game.waitFor(() -> !game.logins.isEmpty()));
        // Confirming sends bind_name_confirm.php once and logs the bound account in.
        assertEquals(1, sent("bind_name_confirm.php").size());
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void bindPhoneOfARegisteredAccountBindsItAndLogsInWithThePhone() throws Exception {
        Game.account("player01", "abc123");
        loginOnThisDevice("player01", "abc123");

        game = Game.start();
        game.login();
        game.click("btn_switch");
        game.click("btn_bind_phone");
        assertEquals("player01", ((EditText) view("et_user_name")).getText().toString());
        // 1390013900 has ten digits, one short of 13900139000, and fails the phone-format check
        // before any request is sent.
        game.type("et_phone", "1390013900");
        game.click("btn_identifying_code");
        assertEquals(text(ResourceHelper.getStringId("dyb_web_mobleformat_error")), toast());
        game.type("et_phone", "13900139000");
        game.click("btn_identifying_code");
        assertTrue(game.waitFor(() -> ((Button) view("btn_identifying_code")).getText().toString().startsWith("剩余")));
        // The registered account's code request goes to bind.php, where the guest flow above used
        // bind_name.php.
        assertEquals(1, sent("bind.php").size());
        game.type("et_verify", StandInServer.lastVerifyCode("13900139000"));
        game.click("btn_register");

        assertTrue(game.waitFor(() -> !game.logins.isEmpty()));
        // The confirm carries the account's current password, and the following login uses the new
        // phone as uname; it is read from the last login.php because loginOnThisDevice sent an
        // earlier one.
        assertEquals("abc123", sent("bind_confirm.php").get(0).params.get("pwd"));
        List<StandInServer.Request> logins = sent("login.php");
        assertEquals("13900139000", logins.get(logins.size() - 1).params.get("uname"));
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void findPasswordSetsANewOneWithThePhoneCodeThenLogsIn() throws Exception {
        Game.phoneAccount("13800138000", "abc123");
        game = Game.start();
        game.login();
        assertTrue(game.waitFor(() -> showing("img_user_register")));
        game.click("img_user_register");
        game.click("btn_find_pwd");
        // The same ten-digit number is refused locally, as in the bind form.
        game.type("et_phone", "1380013800");
        game.click("btn_identifying_code");
        assertEquals(text(ResourceHelper.getStringId("dyb_web_mobleformat_error")), toast());
        game.type("et_phone", "13800138000");
        game.click("btn_identifying_code");
        assertTrue(game.waitFor(() -> ((Button) view("btn_identifying_code")).getText().toString().startsWith("剩余")));
        game.type("et_verify", StandInServer.lastVerifyCode("13800138000"));
        game.type("et_pwd", "newpw456");
        game.click("btn_sure");

        assertTrue(game.waitFor(() -> !game.logins.isEmpty()));
        // find_pwd.php asks for the code and find_pwd_confirm.php sets the new password; login.php
        // has just this one request, already carrying newpw456, because no earlier login happened.
        assertEquals(1, sent("find_pwd.php").size());
        assertEquals("newpw456", sent("find_pwd_confirm.php").get(0).params.get("pwd"));
        assertEquals("newpw456", sent("login.php").get(0).params.get("pwd"));
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void registerWaitsForTheCaptchaOnceInitAndTheLoginCountAskAndAWrongCodeIsRefused() {
        // With the verify-code flag on, the captcha depends on the day's login count: nine counted
        // logins show none, and the tenth brings it.
        StandInServer.Settings.openVerifyCode = 1;
        game = Game.start();
        countLoginsToday(9);
        game.login();
        assertTrue(game.waitFor(() -> showing("img_phone_register")));
        game.click("img_phone_register");
        game.click("btn_user_register");
        // nine logins today: no captcha, the form is checked at once
        game.click("btn_register");
        assertEquals(text(ResourceHelper.getStringId("dyb_web_account_error")), toast());

        // One more count makes ten for the day, so the next valid submit shows the image captcha
        // instead of sending register_name.php.
        countLoginsToday(1);
        game.type("et_user_name", "player01");
        game.type("et_pwd", "abc123");
        game.type("et_pwd_confirm", "abc123");
        game.click("btn_register");
        assertTrue(showing("image_verification_code"));
        String shown = ImageCodeUtil.getInstance().getCode();
        // The typed code is sure to be wrong: 3333 when the shown code is 2222, otherwise 2222.
        typeCaptcha(shown.equals("2222") ? "3333" : "2222");
        // A wrong code clears the boxes (the first one is checked) and draws a new image code, and
        // after 300 ms of looper time no register request has been sent.
        assertEquals("", ((EditText) view("et_auth_0")).getText().toString());
        assertFalse(shown.equals(ImageCodeUtil.getInstance().getCode()));
        game.settle(300);
        assertTrue(sent("register_name.php").isEmpty());

        // The right code typed in lower case is accepted, and filling the fourth box is enough to
        // send the register, since nothing is clicked afterwards.
        typeCaptcha(ImageCodeUtil.getInstance().getCode().toLowerCase());
        assertTrue(game.waitFor(() -> !game.logins.isEmpty()));
        assertTrue(game.logins.get(0).endsWith(" true"));
        assertEquals("player01", sent("register_name.php").get(0).params.get("uname"));
        // The new name becomes AccountStore's login account.
        assertEquals("player01", AccountStore.getLoginAccount().getUserName());
        assertTrue(dialogs().isEmpty());
    }

    @Test
    public void wrongInputShowsItsMessageAndSendsNothingFurther() throws Exception {
        Game.account("player01", "abc123");
        Game.phoneAccount("13800138000", "abc123");
        game = Game.start();
        game.login();
        assertTrue(game.waitFor(() -> showing("img_user_register")));
        game.click("img_user_register");
        game.click("btn_sure");
        assertEquals("请输入账号", toast());
        game.type("et_user_name", "player01");
        // abc12 has five characters and fails the password-format check locally, so no login.php
        // goes out; abc124 passes that check and is then refused by the server as a wrong
        // password.
        game.type("et_pwd", "abc12");
        game.click("btn_sure");
        assertEquals(text(ResourceHelper.getStringId("dyb_web_passform_error")), toast());
        game.settle(200);
        assertTrue(sent("login.php").isEmpty());
        game.type("et_pwd", "abc124");
        game.click("btn_sure");
        assertTrue(game.waitFor(() -> text(ResourceHelper.getStringId("dyb_web_user_pass_error")).equals(toast())));
        game.click("img_back");

        game.click("img_phone_register");
        // A letter in the number fails the format check; register_mobile.php still holds only the
        // one request that Game.phoneAccount made, as the assertion message notes.
        game.type("et_phone", "1380013800a");
        game.click("btn_sure");
        assertEquals(text(ResourceHelper.getStringId("dyb_web_mobleformat_error")), toast());
        game.settle(200);
        assertEquals("only phoneAccount's", 1, sent("register_mobile.php").size());
        game.type("et_phone", "13800138000");
        game.click("btn_sure");
        // 13800138000 already belongs to the phone account, so the server answers with the
        // dyb_web_mobile_exits string.
        assertTrue(game.waitFor(() -> text(ResourceHelper.getStringId("dyb_web_mobile_exits")).equals(toast())));
        game.type("et_phone", "13900139000");
        game.click("btn_sure");
        // A new number leads on to the verify field; the form then wants the code, then the
        // password, before sending, and the server refuses 000000 as a wrong code.
        assertTrue(game.waitFor(() -> showing("et_verify")));
        game.click("btn_sure");
        assertEquals("请输入验证码", toast());
        game.type("et_verify", "000000");
        game.click("btn_sure");
        assertEquals("请输入密码", toast());
        game.type("et_pwd", "abc123");
        game.click("btn_sure");
        assertTrue(game.waitFor(() -> text(ResourceHelper.getStringId("dyb_web_verify_code_error")).equals(toast())));
        game.click("img_back");

        game.click("btn_user_register");
        // Each case is refused locally: a name starting with a digit, a five-character confirm, a
        // confirm that differs, and a password starting with 0; register_name.php keeps only
        // Game.account's request.
        register("1player", "abc123", "abc123", "dyb_web_account_error");
        register("player02", "abc123", "abc12", "dyb_web_passform_error");
        register("player02", "abc123", "abc124", "dyb_web_passform_not_same");
        register("player02", "012345", "012345", "dyb_do_not_start_with_zero");
        game.settle(200);
        assertEquals("only account's", 1, sent("register_name.php").size());
        game.type("et_user_name", "player01");
        game.type("et_pwd", "abc123");
        game.type("et_pwd_confirm", "abc123");
        game.click("btn_register");
        // player01 already exists from Game.account, so the server refuses this register and the
        // form stays open.
        assertTrue(game.waitFor(() -> text(ResourceHelper.getStringId("dyb_web_user_already_exist")).equals(toast())));

        assertTrue(game.logins.isEmpty());
        assertTrue(showing("et_pwd_confirm"));
    }

    /** Asks a code for 13800138000 in the phone register dialog and types it with the password abc123. */
    private void fillInPhoneRegister() {
        game = Game.start();
        game.login();
        assertTrue(game.waitFor(() -> showing("img_phone_register")));
        game.click("img_phone_register");
        game.type("et_phone", "13800138000");
        game.click("btn_sure");
        assertTrue(game.waitFor(() -> showing("et_verify")));
        game.type("et_verify", StandInServer.lastVerifyCode("13800138000"));
        game.type("et_pwd", "abc123");
    }

    /**
     * Fills the register form, submits it and expects the named string resource as a toast
     * straight away, without waiting, so it suits only refusals made before any request.
     */
    private void register(String name, String pwd, String confirm, String error) {
        game.type("et_user_name", name);
        game.type("et_pwd", pwd);
        game.type("et_pwd_confirm", confirm);
        game.click("btn_register");
        assertEquals(text(ResourceHelper.getStringId(error)), toast());
    }

    /** Logs the account in through the login dialog, so this device keeps it as its saved account. */
    private void loginOnThisDevice(String name, String pwd) {
        // Uses its own Game so that the test's field stays free for the game under test; the
        // lambda reads the local first.
        Game first = Game.start();
        first.login();
        assertTrue(first.waitFor(() -> showing("img_user_register")));
        first.click("img_user_register");
        first.type("et_user_name", name);
        first.type("et_pwd", pwd);
        first.click("btn_sure");
        assertTrue(first.waitFor(() -> !first.logins.isEmpty()));
    }

    /** Account logins today as LoginDialog counts them (on the day the server gave). */
    private void countLoginsToday(int logins) {
        // The count is kept per server day, so it first waits until init has stored the server
        // time; game must already be started.
        assertTrue(game.waitFor(() -> !AppPreferences.getServerTime(game.activity).isEmpty()));
        for (int i = 0; i < logins; i++) {
            // Each call counts as one more account login today.
            AppPreferences.updateRegisterInfo(game.activity);
        }
    }

    /**
     * Types one character into each of the four boxes et_auth_0 to et_auth_3, so the code must
     * have at least four characters.
     */
    private void typeCaptcha(String code) {
        for (int i = 0; i < 4; i++) {
            game.type("et_auth_" + i, code.substring(i, i + 1));
        }
    }
}
