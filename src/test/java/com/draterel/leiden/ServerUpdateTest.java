/*
 * Starts MainActivity against the local server and checks the update check it makes. When the
 * server's version record is bumped, the app shows an update dialog with the release notes and
 * downloads the package through app-updater's DownloadService. When the record is left unchanged,
 * the app posts its version check and shows no dialog.
 */
package com.draterel.leiden;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.draterel.leiden.activity.MainActivity;
import com.king.app.updater.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The update check when the main screen starts. */
@RunWith(RobolectricTestRunner.class)
public class ServerUpdateTest extends ServerTestBase {
    /**
     * Rewriting appCode=1 to appCode=2 in the test's copy of version.properties changes what the
     * server reports. The file is changed before main(), so the first check already sees the new
     * value.
     */
    @Test
    public void newerVersionIsDownloadedAndItsSignatureChecked() throws Exception {
        File record = new File(data, "version.properties");
        Files.writeString(record.toPath(), Files.readString(record.toPath()).replace("appCode=1", "appCode=2"));
        main();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View shown = dialog.getWindow().getDecorView();
        assertNotNull(findText(shown, dialog.getContext().getString(R.string.find_new_version)));
        assertNotNull(findText(shown, "修复了一些问题 / Fixed some problems"));

        // The download service that app-updater binds to.
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not start bound services, so a created DownloadService is registered
        // for binding and its binder is handed out when the app binds to it.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The latest dialog after the click is the download progress, and it closing marks the end
        // of the download and the signature check.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        // The stand-in's package is not signed like the app: the app deletes it.
        assertTrue(log().contains("GET /sys/common/download/download/leiden.apk"));
        assertFalse(new File(ContextCompat.getExternalFilesDirs(app, "apk")[0], "leiden.apk").exists());
    }

    /**
     * The check has been made once its POST appears in the server log. The idle then runs the
     * handling of the reply, after which no dialog is shown and the main screen is still running.
     */
    @Test
    public void sameVersionGoesOn() {
        MainActivity main = main();
        waitUntil(() -> log().contains("POST /app/version/getIsOk"));
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }
}
