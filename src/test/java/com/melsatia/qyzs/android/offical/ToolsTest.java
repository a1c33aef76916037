/*
 * Robolectric tests of the Tools helper. Each test reads back what Tools reports after a call:
 * saved download progress, file deletion, the recorded order and preload path, and the background
 * height in portrait and landscape.
 */
package com.melsatia.qyzs.android.offical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Tools tools = Tools.getInstance();

    @Test
    public void downloadProgressIsKeptPerKeyUntilSuccess() throws Exception {
        tools.verifyVersionExists();
        tools.saveDownloadResProgress("res", 512, 2048, false);
        JSONObject progress = new JSONObject(tools.getDownloadContent("res"));
        assertEquals(512, progress.getLong("fileProgress"));
        assertEquals(2048, progress.getLong("totalLength"));
        // A key with no saved progress reads as "error" while the download is still unfinished.
        assertEquals("error", tools.getDownloadContent("other"));
        tools.saveDownloadResProgress("res", 2048, 2048, true);
        // Once progress is saved with success true, even a key that was never saved reads
        // "downloadSuccess".
        assertEquals("downloadSuccess", tools.getDownloadContent("other"));
    }

    @Test
    public void deleteFileSkipsMissingPaths() throws Exception {
        File file = File.createTempFile("res", ".zip");
        // The missing path comes first, so the test shows it does not stop the later, real file
        // from being deleted.
        tools.deleteFile(Arrays.asList(file.getPath() + ".missing", file.getPath()));
        assertFalse(file.exists());
    }

    @Test
    public void orderInfoAndPreloadPath() throws Exception {
        tools.setOrderInfo("o1", "t1", "6");
        assertEquals("t1", new JSONObject(tools.getMissOrderInfo()).getString("transNo"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(tools.getPreloadPath(activity).endsWith("/vivoHdyx201023/"));
    }

    @Test
    public void backgroundIsStretchedOnPortraitScreensOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView background = new ImageView(activity);
        background.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        tools.changeBgShow(background, activity);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic: a width of 320 gives 320 * 1560 / 720 = 693, plus 100 = 793.
        assertEquals(100 + width * 1560 / 720, background.getLayoutParams().height);

        RuntimeEnvironment.setQualifiers("land");
        // A fresh activity is built so it picks up the landscape qualifier.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Params are reset to 10 by 10 so a height left over from the portrait run cannot pass the
        // check.
        background.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        tools.changeBgShow(background, activity);
        assertEquals(10, background.getLayoutParams().height);
    }
}
