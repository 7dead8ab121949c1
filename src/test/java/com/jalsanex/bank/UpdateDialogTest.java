/*
 * Serves a config that offers version 1.1, then checks that building an UpdateDialog on a plain
 * activity brings up an alert titled with that version.
 */
package com.jalsanex.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class UpdateDialogTest extends ServerTest {

    /** The server's data, with a newer version 1.1 (code 2) on offer. */
    @Override
    protected File data() throws Exception {
        File dir = copyOfData();
        File config = new File(dir, "config.json");
        // Only this exact text is replaced; if config.json were spaced differently nothing would
        // change and 1.0 would stay on offer.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("\"version\": \"1.0\", \"code\": 1", "\"version\": \"1.1\", \"code\": 2"));
        return dir;
    }

    @Test
    public void aNewerVersionOffersTheDownload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        new UpdateDialog(activity);
        // The check answers on another thread, so the test waits for the dialog to appear.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
    }
}
