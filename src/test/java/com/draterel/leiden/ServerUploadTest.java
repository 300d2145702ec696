/*
 * Checks the editor's upload item against the local server. After the title taps, uploading a new
 * 50×30 label named label leaves one JSON file in the server data's uploads folder, carrying that
 * name and width. Without the taps, the item is not shown.
 */
package com.draterel.leiden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The editor's hidden "upload" item, shown after five taps on the main title. */
@RunWith(RobolectricTestRunner.class)
public class ServerUploadTest extends ServerTestBase {
    @Test
    public void labelReachesServer() throws Exception {
        MainActivity main = main();
        for (int i = 0; i < 5; i++) {
            main.findViewById(R.id.ll_title).performClick();
        }
        EditActivity edit = newLabel(main);
        // rl_edit_label opens the menu that holds the upload item; the second test looks for the
        // item in the same menu.
        edit.findViewById(R.id.rl_edit_label).performClick();
        tapText(edit.getWindow().getDecorView(), edit.getString(R.string.upload));
        waitUntil(() -> edit.getString(R.string.upload_success).equals(toast()));

        // The uploads folder is inside this test's copy of the server data, so the only file in it
        // is this upload.
        File[] uploads = new File(data, "uploads").listFiles();
        assertEquals(1, uploads.length);
        JSONObject label = new JSONObject(Files.readString(uploads[0].toPath()));
        assertEquals("label", label.getString("labelName"));
        assertEquals(50, label.getInt("wMM"));
    }

    @Test
    public void uploadStaysHiddenWithoutTheTaps() {
        EditActivity edit = newLabel(main());
        edit.findViewById(R.id.rl_edit_label).performClick();
        assertNull(findText(edit.getWindow().getDecorView(), edit.getString(R.string.upload)));
    }
}
