/*
 * Robolectric tests that run MainActivity through Host. Each test builds a new Host, which starts
 * the activity against a game server in the same process and waits for the game WebView. The tests
 * then finish the page load, call bridge methods, or change the server's fields, and check the
 * scripts evaluated in the page, the toasts, the dialogs and the started intents. Host.server is
 * shared by every test in the run, so a test that changes its channel or version restores it in a
 * finally block.
 */
package com.melsatia.qyzs.android.offical;

import static com.melsatia.qyzs.android.offical.Host.evaluated;
import static com.melsatia.qyzs.android.offical.Host.js;
import static com.melsatia.qyzs.android.offical.Host.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.obronex.dxrnative.DxrNativeWebview;
import com.xsj.crasheye.Crasheye;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchOpensTheGamePageAndSendsWhatWaited() {
        Host host = new Host();
        // The address is the server's address plus game/index.html, with the version string
        // "1.0.3" that TestServer hands to GameServer as the query.
        assertEquals(Host.server.address() + "game/index.html?1.0.3", shadowOf(host.web).getLastLoadedUrl());
        assertNotNull(host.bridge);
        RelativeLayout layer = (RelativeLayout) host.activity.findViewById(R.id.startGameLayer);
        // The game's root frame is the second child of startGameLayer, and the background stays
        // visible until checkHotFix hides it.
        assertSame(host.activity.gameController.nativeAndroid.getRootFrameLayout(), layer.getChildAt(1));
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.background).getVisibility());
        assertNotNull(Crasheye.getCrasheyeUUID());
        // onResume's call waits for the page, and so does one made while it loads
        host.controller.pause();
        // Nothing reaches the page before it has loaded; scripts wait in a queue.
        assertTrue(evaluated().isEmpty());
        host.finishPageLoad();
        // The order is the order of queuing: open from the onResume in setup, then close from the
        // pause above.
        assertEquals(Arrays.asList(js("musicCallBack", "open"), js("musicCallBack", "close")), evaluated());
        // the version is current: the check shows nothing
        Host.settle(500);
        // Settling for 500 ms lets the version reply come back from the network thread before the
        // toasts are checked.
        assertTrue(toasts().isEmpty());
    }

    @Test
    public void manifestWithoutTheChannelShowsTheErrors() {
        // With a channel the manifest does not carry, the page never loads, so Host returns with
        // web left null.
        Host.server.channel = "other";
        try {
            Host host = new Host();
            assertNull(host.web);
            // Two toasts are expected: one from the manifest parse and one from the version check.
            assertTrue(Host.await(() -> toasts().size() == 2));
            assertTrue(toasts().stream().anyMatch(t -> t.startsWith(" json error : ")));
            assertTrue(toasts().stream().anyMatch(t -> t.startsWith(" checkVersion Error: ")));
            // the caller hears of the failure
            Exception[] failure = new Exception[1];
            // A second DxrNativeWebview, started directly with the same manifest, must report the
            // failure through onInitFailure, with the same message prefix as the toast.
            new DxrNativeWebview().initialize(host.activity, "taptap", Host.server.address() + "manifest.php", new DxrNativeWebview.InitCallback() {
                public void onInitSuccess() {
                }

                public void onInitFailure(Exception e) {
                    failure[0] = e;
                }
            });
            // The callback comes from another thread, so the main looper is run until it has
            // fired.
            assertTrue(Host.await(() -> failure[0] != null));
            assertTrue(failure[0].getMessage().startsWith(" json error : "));
        } finally {
            Host.server.channel = "taptap";
        }
    }

    @Test
    public void newerVersionOpensTheStorePage() {
        // One version code above the build is enough to trigger the toast and the store intent in
        // MainActivity.apkUpdate.
        Host.server.newestVersion = BuildConfig.VERSION_CODE + 1;
        try {
            Host host = new Host();
            assertTrue(Host.await(() -> toasts().contains("获取到新内容")));
            // The store intent is started from the application, so it is read from the
            // application's shadow.
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, store.getDataString());
        } finally {
            Host.server.newestVersion = BuildConfig.VERSION_CODE;
        }
    }

    @Test
    public void checkHotFixHidesTheBackgroundAndLogsIn() {
        Host host = new Host();
        host.finishPageLoad();
        // checkHotFix both hides the background and sends androidLogin with the same open id that
        // MainActivity passes to enterGame.
        host.call("checkHotFix", "");
        assertEquals(View.GONE, host.activity.findViewById(R.id.background).getVisibility());
        assertTrue(evaluated().contains(js("androidLogin", Tools.getInstance().getVivoOpenID())));
    }

    @Test
    public void downloadVersionComesFromTheVersionFile() throws Exception {
        // The files are deleted deepest first, because reverseOrder sorts children before their
        // parents and a directory is deleted only when empty.
        File data = new File("data/data/com.hdyxnhbx.vivo");
        if (data.exists()) {
            Files.walk(data.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        Host host = new Host();
        host.finishPageLoad();
        host.call("getDownloadVersion", "");
        // With no version file, the reply carries 10000.
        assertTrue(evaluated().contains(js("downloadVersion", "10000")));
        // The next call reads the file written here, so the reply follows the file and not a
        // cached value.
        Tools.getInstance().writeVersionToFile("10201");
        host.call("getDownloadVersion", "");
        assertTrue(evaluated().contains(js("downloadVersion", "10201")));
    }

    @Test
    public void hideVirtualKeyboardGoesImmersive() {
        Host host = new Host();
        host.call("hideVirtualKeyboard", "");
        int flags = host.activity.getWindow().getDecorView().getSystemUiVisibility();
        int wanted = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Only these three flags are required; masking lets the decor view carry others as well.
        assertEquals(wanted, flags & wanted);
    }

    @Test
    public void notificationDialogOnlyWhileNotificationsAreOff() {
        Host host = new Host();
        host.call("checkNotification", "");
        // Notifications are enabled by default under Robolectric, so the first check shows no
        // dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(host.activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        host.call("checkNotification", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Language.permission_tip9, shadowOf(dialog).getMessage());
        // The positive button opens the app's details page in the system settings.
        Host.click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void crashReportsCarryChannelMidAndNeedAllFields() {
        Host host = new Host();
        host.finishPageLoad();
        host.call("getCrashUUID", "");
        // getCrashUUID answers with the same UUID the crash reporter got at start.
        assertTrue(evaluated().contains(js("setCrashUUID", Crasheye.getCrasheyeUUID())));
        host.call("crashExcep", "{\"errorTitle\":\"TypeError\",\"stacktrace\":\"at main.js:1\"}");
        // A report without the language field logs nothing under the Crasheye tag.
        assertTrue(ShadowLog.getLogsForTag("Crasheye").isEmpty());
        host.call("crashExcep", "{\"errorTitle\":\"TypeError\",\"stacktrace\":\"at main.js:1\",\"language\":\"js\"}");
        String report = ShadowLog.getLogsForTag("Crasheye").get(0).msg;
        // With all three fields, one report is logged that carries the error title, the channel
        // and the user's open id.
        assertTrue(report, report.contains("TypeError") && report.contains("channel=taptap")
                && report.contains("user=" + Tools.getInstance().getVivoOpenID()));
    }

    @Test
    public void pauseResumeAndDestroyReachThePage() {
        Host host = new Host();
        host.finishPageLoad();
        host.controller.pause();
        // Pausing both tells the page to close the music and pauses the WebView.
        assertTrue(evaluated().contains(js("musicCallBack", "close")));
        assertTrue(shadowOf(host.web).wasOnPauseCalled());
        // Clearing here makes get(0) the first script sent by the resume.
        evaluated().clear();
        host.controller.resume();
        assertEquals(js("musicCallBack", "open"), evaluated().get(0));
        assertTrue(shadowOf(host.web).wasOnResumeCalled());
        host.controller.pause().stop().destroy();
        assertTrue(shadowOf(host.web).wasDestroyCalled());
        // After destroy the WebView is destroyed and the controller has released nativeAndroid.
        assertNull(host.activity.gameController.nativeAndroid);
    }

    @Test
    public void permissionDialogsLeadToSettingsOrExit() {
        Host host = new Host();
        Tools tools = Tools.getInstance();
        tools.showPermissionDialog(host.activity);
        AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Language.permission_tip5, shadowOf(storage).getMessage());
        // The positive button opens the app's details settings and clears isHavePermission, which
        // tells onResume to check again.
        Host.click(storage, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
        assertFalse(tools.isHavePermission());
        // back from the settings, checked again
        host.controller.pause().resume();
        assertTrue(tools.isHavePermission());

        tools.showPermissionDialog(host.activity);
        // storage is clicked again, so the test relies on the same dialog object being reused for
        // the same activity; its negative button leads to the second dialog.
        Host.click(storage, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Language.permission_tip6, shadowOf(again).getMessage());
        Host.click(again, AlertDialog.BUTTON_POSITIVE);
        // The all-files access page is started for a result, so its return reaches
        // MainActivity.onActivityResult.
        Intent allFiles = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, allFiles.getAction());
        // back without all-files access: asked for it
        shadowOf(host.activity).receiveResult(allFiles, Activity.RESULT_CANCELED, null);
        // When no all-files access is granted, the tip10 dialog appears and the manage flag stays
        // set.
        assertEquals(Language.permission_tip10, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(tools.isHaveManagePermission());
        Host.allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // With access allowed, the return clears the flag; startGame then returns at once, since
        // the game already runs.
        shadowOf(host.activity).receiveResult(allFiles, Activity.RESULT_OK, null);
        assertFalse(tools.isHaveManagePermission());

        tools.showPermissionDialog(host.activity);
        Host.click(storage, AlertDialog.BUTTON_NEGATIVE);
        Host.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // The negative button of the second dialog finishes the activity.
        assertTrue(host.activity.isFinishing());

        // in an activity of another class, the second dialog is built for it
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        // A plain Activity is another class, so the negative click must produce a new dialog and
        // not the reused one.
        tools.showPermissionDialog(Robolectric.buildActivity(Activity.class).setup().get());
        Host.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNotSame(previous, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void applicationTracksActivities() {
        Host host = new Host();
        assertNotNull(GameApplication.getContext());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity created last becomes the current one.
        assertSame(other, GameApplication.currentActivity());
        assertSame(host.activity, GameApplication.findActivity(MainActivity.class));
        GameApplication.finishCurrentActivity();
        // finishCurrentActivity finishes the latest activity, and the current activity falls back
        // to MainActivity.
        assertTrue(other.isFinishing());
        assertSame(host.activity, GameApplication.currentActivity());
        GameApplication.finishActivity(MainActivity.class);
        assertTrue(host.activity.isFinishing());
        // finishActivity by class also drops the activity from the list, so findActivity finds
        // nothing.
        assertNull(GameApplication.findActivity(MainActivity.class));
    }
}
