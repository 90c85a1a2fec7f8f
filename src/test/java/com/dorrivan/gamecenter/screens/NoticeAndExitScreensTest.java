/*
 * Checks the screens the SDK opens after a quick-start login, and the exit dialog, by driving a
 * Game and reading views, WebView URLs, toasts and the requests StandInServer recorded. Tests that
 * need a logged-in player call quickStart first. The file-chooser tests answer the SDK's
 * permission fragment through refuseCamera and turn on Robolectric's check for intents that
 * nothing resolves. The server is reset before each test, and the last game is finished after it.
 */
package com.dorrivan.gamecenter.screens;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dorrivan.gamecenter.sdk.activity.FloatWindowActivity;
import com.dorrivan.gamecenter.sdk.dialog.WebViewDialog;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.net.ApiUrls;
import com.dorrivan.gamecenter.sdk.util.AccountStore;
import com.dorrivan.gamecenter.sdk.util.AppPreferences;
import com.dorrivan.gamecenter.sdk.util.ResourceHelper;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static com.dorrivan.gamecenter.screens.Game.dialogs;
import static com.dorrivan.gamecenter.screens.Game.sent;
import static com.dorrivan.gamecenter.screens.Game.showing;
import static com.dorrivan.gamecenter.screens.Game.toast;
import static com.dorrivan.gamecenter.screens.Game.top;
import static com.dorrivan.gamecenter.screens.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game-center screens after a login (announcement, real-name check, user center) and the
 * exit dialog, in a game against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndExitScreensTest {
    /**
     * Set in every test, because finishRequests calls finish on it.
     */
    private Game game;

    @Before
    public void resetServer() {
        StandInServer.start();
        StandInServer.reset();
    }

    @After
    public void finishRequests() {
        game.finish();
    }

    @Test
    public void afterLoginTheAnnouncementAndTheRealNameCheckOpen() {
        StandInServer.Settings.announcement = true;
        // With these two settings, the login leads to two dialogs, the announcement being the
        // first.
        StandInServer.Settings.a = 1;
        quickStart();

        assertTrue(game.waitFor(() -> dialogs().size() == 2));
        WebView announcement = dialogs().get(0).findViewById(ResourceHelper.getViewId("web_view_announcement"));
        // The announcement page is the announcement URL with sdk.announcement.php replaced by
        // announcement.html?app_id=1001, so only its file part differs.
        assertEquals(ApiUrls.announcementUrl.replace("sdk.announcement.php", "announcement.html?app_id=1001"), announcement.getUrl());
        String name = AccountStore.getLoginAccount().getUserName();
        // The real-name check sends the logged-in name to sdk.check_authentication.php and opens
        // the authentication page with that name as uname in the query.
        assertEquals(name, sent("sdk.check_authentication.php").get(0).params.get("uname"));
        WebView auth = view("web_view_auth");
        assertTrue(auth.getUrl(), auth.getUrl().startsWith(ApiUrls.authenticationUrl + "?") && auth.getUrl().contains("uname=" + name));
        // Going back closes the check dialog and leaves the announcement.
        game.click("img_back");
        assertEquals(1, dialogs().size());
    }

    @Test
    public void theFloatIconOpensTheUserCenterAndFloatWindowActivityShowsIt() {
        quickStart();
        // The permission is granted before the click, and 50 ms of looper time let the user-center
        // dialog show.
        shadowOf(game.activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.activity.findViewById(ResourceHelper.getViewId("img_float_window")).performClick();
        game.settle(50);
        WebView center = view("web_view_dlg");
        assertTrue(center.getUrl(), center.getUrl().startsWith(ApiUrls.userCenterUrl + "?")
                && center.getUrl().contains("uname=" + AccountStore.getLoginAccount().getUserName()));

        // FloatWindowActivity loads the user-center URL with no query, and a click on
        // rl_float_window finishes it.
        Activity window = Robolectric.buildActivity(FloatWindowActivity.class,
                new Intent(game.activity, FloatWindowActivity.class)).setup().get();
        WebView page = window.findViewById(ResourceHelper.getViewId("web_view"));
        assertEquals(ApiUrls.userCenterUrl, page.getUrl());
        window.findViewById(ResourceHelper.getViewId("rl_float_window")).performClick();
        assertTrue(window.isFinishing());
    }

    @Test
    public void theUserCenterAnswersEachFileInputAndSaysWhenNoAppOpensAGame() {
        quickStart();
        shadowOf(game.activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game.activity.findViewById(ResourceHelper.getViewId("img_float_window")).performClick();
        game.settle(50);
        // The dialog is found as the fragment tagged floatWindowDlg so that its onActivityResult
        // and openGame can be called directly.
        WebViewDialog center = (WebViewDialog) game.activity.getFragmentManager().findFragmentByTag("floatWindowDlg");
        WebView page = view("web_view_dlg");
        List<Uri[]> files = new ArrayList<>();
        // files::add serves as the chooser's callback, so each answer the SDK gives becomes one
        // list entry.
        page.getWebChromeClient().onShowFileChooser(page, files::add, null);
        // With the camera refused, the chooser is answered with null.
        refuseCamera(game.activity);
        assertEquals(1, files.size());
        assertNull(files.get(0));
        // the camera saved its photo and answered with an intent that carries no data
        shadowOf(game.activity).grantPermissions(Manifest.permission.CAMERA);
        page.getWebChromeClient().onShowFileChooser(page, files::add, null);
        // The answer is a single Uri ending in .jpg, built with no data from the result intent.
        center.onActivityResult(1234, Activity.RESULT_OK, new Intent());
        assertEquals(2, files.size());
        assertTrue(files.get(1)[0].getPath().endsWith(".jpg"));

        // Robolectric now throws ActivityNotFoundException for intents that nothing resolves, so
        // opening a package that is not installed leads to the SDK's failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        center.openGame("com.example.othergame");
        assertEquals("无法打开游戏", toast());
    }

    @Test
    public void theFloatWindowAnswersARefusedCameraAndSaysWhenNoAppOpensAGame() {
        game = Game.start();
        // The float-window activity is started here without any login and answers the chooser in
        // the same way.
        FloatWindowActivity window = Robolectric.buildActivity(FloatWindowActivity.class,
                new Intent(game.activity, FloatWindowActivity.class)).setup().get();
        WebView page = window.findViewById(ResourceHelper.getViewId("web_view"));
        List<Uri[]> files = new ArrayList<>();
        page.getWebChromeClient().onShowFileChooser(page, files::add, null);
        refuseCamera(window);
        assertEquals(1, files.size());
        assertNull(files.get(0));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        window.openGame("com.example.othergame");
        assertEquals("无法打开游戏", toast());
    }

    @Test
    public void exitShowsTheAdImageAndForumAndOnlyItsExitButtonEndsTheGame() {
        game = Game.start();
        // Waits for the ad image that init downloads, so the exit dialog can show it.
        assertTrue(game.waitFor(() -> AppPreferences.getImgFile() != null));
        List<String> exits = new ArrayList<>();
        DybSdkMatrix.executeExit(game.activity, () -> exits.add("exit"));
        game.settle(20);

        ImageView ad = view("dyb_exit_layout");
        // the ad image init downloaded (the stand-in's is 160x80), not the built-in logo
        assertEquals(160, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        game.click("dyb_game_bbs");
        assertEquals("http://127.0.0.1:18090/gc/bbs.html", shadowOf(game.activity).getNextStartedActivity().getDataString());
        game.click("dyb_exit_layout");
        assertEquals("http://127.0.0.1:18090/gc/ad.html", shadowOf(game.activity).getNextStartedActivity().getDataString());
        game.click("btn_close_dlg");
        // Closing leaves no dialog on top, does not finish the activity and does not call the exit
        // listener.
        assertNull(top());
        assertFalse(game.activity.isFinishing());
        assertTrue(exits.isEmpty());

        // Three seconds pass before the second exit so that the SDK's three-second throttle on pay
        // and exit calls does not refuse it.
        game.settle(3000);
        DybSdkMatrix.executeExit(game.activity, () -> exits.add("exit"));
        game.settle(20);
        game.click("dyb_exit_game");
        assertNull(top());
        assertTrue(game.activity.isFinishing());
        // Only the exit button finishes the activity and calls the listener, exactly once.
        assertEquals("[exit]", exits.toString());
    }

    /** The player refuses the camera when the SDK asks for it from this activity. */
    private void refuseCamera(Activity activity) {
        // The first wait lets the permission fragment be added; the result is then given with
        // request code 0x59 and CAMERA denied, and the second wait lets the answer reach the page.
        game.settle(20);
        Fragment request = activity.getFragmentManager().findFragmentByTag("dybPermission");
        request.onRequestPermissionsResult(0x59, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        game.settle(20);
    }

    /**
     * Starts a game and logs a new guest in with quick start, leaving that game in the field.
     */
    private void quickStart() {
        game = Game.start();
        game.login();
        assertTrue(game.waitFor(() -> showing("img_quick_start")));
        game.click("img_quick_start");
        assertTrue(game.waitFor(() -> !game.logins.isEmpty()));
    }
}
