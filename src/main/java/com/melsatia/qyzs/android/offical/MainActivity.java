/*
 * Hosts the game and starts it only once storage permission is there. onCreate, the permission
 * result, the return from the all-files access page (request 1001) and onResume after a trip to
 * settings can each call startGame, and its null check on gameController lets only the first call
 * build the controller. Until then, pause, resume and destroy have no controller to reach. Once
 * the controller exists, the activity's lifecycle calls go to it. showTips, showTipError,
 * setBackgroundVisible and apkUpdate are public so the controller and the pay entry activity can
 * use them.
 */
package com.melsatia.qyzs.android.offical;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class MainActivity extends Activity {
    private ImageView background;
    /**
     * Created once the storage permission is there; null until then.
     */
    public GameController gameController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.background = findViewById(R.id.background);
        // The background image is set up before any permission check, so it shows even while the
        // game waits for permission.
        Tools.getInstance().changeBgShow(this.background, this);
        Tools.getInstance().verifyVersionExists();
        // A false result leaves the game unstarted; one of the callbacks below starts it later.
        if (Tools.getInstance().verifyStoragePermission(this)) {
            startGame();
        }
    }

    /**
     * Runs once: later calls, after a permission came back, find the game started.
     */
    private void startGame() {
        if (this.gameController != null) {
            return;
        }
        // The hot-fix version check and the crash reporter's channel and mid are set before the
        // controller exists, so both are in place when the engine starts.
        HotFixTools.getInstance().checkAllVersion(this);
        CrasheyeTools.getInstance().SetChannel("taptap");
        // The same open id is passed to enterGame below, so crash reports and the login name the
        // same user.
        CrasheyeTools.getInstance().SetMid(Tools.getInstance().getVivoOpenID());
        this.gameController = new GameController();
        // initEngine must run before enterGame, which uses the engine it set up.
        this.gameController.initEngine(this);
        this.gameController.enterGame(Tools.getInstance().getVivoOpenID());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here; results of other requests are left to the
        // superclass.
        if (requestCode != 1) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // One denied permission is enough to show the dialog and to stop before startGame.
                Tools.getInstance().showPermissionDialog(this);
                return;
            }
        }
        startGame();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the all-files access page that Tools' dialogs open.
        if (requestCode == 1001 && Tools.getInstance().checkManageExternalStorage(this)) {
            startGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // gameController is still null while permission is missing, so resume reaches nothing
        // then.
        if (this.gameController != null) {
            this.gameController.Resume();
        }
        // false while the user was sent to the app's settings to grant storage
        if (!Tools.getInstance().isHavePermission()) {
            // The flag is reset before checking again; MainActivityTest sees isHavePermission go
            // from false back to true after a pause and resume.
            Tools.getInstance().resetPermission();
            if (Tools.getInstance().verifyStoragePermission(this)) {
                startGame();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.gameController != null) {
            this.gameController.Pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.gameController != null) {
            this.gameController.exitGame();
        }
    }

    /**
     * Bridge calls and network replies arrive on other threads, so the toast is posted to the UI
     * thread.
     */
    public void showTips(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, tips, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showTipError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setBackgroundVisible(boolean visible) {
        // GONE also frees the background's space in the layout, unlike INVISIBLE.
        this.background.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens this app's page in the store.
     */
    public void apkUpdate() {
        // MainActivityTest expects this intent when the server reports a newer version code than
        // the build.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
}
