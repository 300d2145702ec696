/*
 * Exercises the font list the server offers: downloading all fonts from Settings, and downloading
 * and choosing a font for a text element. Both tests use Robolectric's native graphics. fontList
 * waits until the server's two entries are in the list and hands back the window's root for
 * finding text. FONT is the font's relative path, both under the server's data and under
 * Path.fontPath.
 */
package com.draterel.leiden;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.FontActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.activity.SetActivity;
import com.draterel.leiden.utils.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Fonts: the list from Settings, one or all downloaded, a downloaded font on a text element. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerFontTest extends ServerTestBase {
    /**
     * The same relative path is used on the server side, on the app side and in the element's
     * fontPath.
     */
    private static final String FONT = "fonts/DejaVu等宽|DejaVu Sans Mono.ttf";

    private static View fontList(FontActivity fonts) {
        RecyclerView content = fonts.findViewById(R.id.rv_content);
        // The list fills in from the server's answer, and with two fonts served it settles at two
        // rows.
        waitUntil(() -> content.getChildCount() == 2);
        return fonts.getWindow().getDecorView();
    }

    @Test
    public void settingsDownloadsAllFonts() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.iv_set).performClick();
        SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        set.findViewById(R.id.ll_font_manager).performClick();
        FontActivity fonts = Robolectric.buildActivity(FontActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        View root = fontList(fonts);
        assertNotNull(findText(root, "DejaVu等宽"));
        assertNotNull(findText(root, fonts.getString(R.string.click_down)));

        fonts.findViewById(R.id.tv_one_down).performClick();
        // Downloading all fonts asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> fonts.getString(R.string.down_success).equals(toast()));
        // Runs what the toast queued on the main thread before the list is checked.
        shadowOf(getMainLooper()).idle();
        // The downloaded copy must match the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(data, FONT).toPath()), Files.readAllBytes(new File(Path.fontPath + FONT).toPath()));
        // Once the font is present, its row no longer offers the download label.
        assertEquals(null, findText(root, fonts.getString(R.string.click_down)));
    }

    @Test
    public void textElementUsesDownloadedFont() throws Exception {
        EditActivity edit = newLabel(main());
        View editor = edit.getWindow().getDecorView();
        tapText(editor, edit.getString(R.string.text));
        edit.findViewById(R.id.rl_edit_att).performClick();
        shadowOf(getMainLooper()).idle();
        tapText(editor, edit.getString(R.string.font_type));
        // font_type starts FontActivity from the editor, and the result of picking in it goes back
        // to this element.
        FontActivity fonts = Robolectric.buildActivity(FontActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        View root = fontList(fonts);
        // The first tap downloads the font; the label disappearing marks the end of the download,
        // and a second tap then picks the font.
        tapText(root, "DejaVu等宽");
        waitUntil(() -> findText(root, fonts.getString(R.string.click_down)) == null);
        tapText(root, "DejaVu等宽");

        // The element's fontName is the list's name, and its fontPath is the relative path.
        JSONObject text = elements(edit).getJSONObject(0);
        assertEquals("DejaVu等宽", text.getString("fontName"));
        assertEquals(FONT, text.getString("fontPath"));
    }
}
