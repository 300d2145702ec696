/*
 * Drives the template screen's server page in Robolectric against the local HTTP server that
 * ServerTestBase starts, and checks what the app requested by reading that server's log. Each test
 * reaches the page through openServerTemplates, which clicks from the main screen into
 * TempActivity and waits until the server list has rows. The tests then tap rows by their visible
 * text, build the activities those taps start from the recorded intents, and assert on files under
 * Path's folders. Scans go through scan, which points the scanner at a picture file and feeds
 * CaptureActivity's result back to a fresh MainActivity. The share popup is read from
 * NetTempManager's private field.
 */
package com.draterel.leiden;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.activity.TempActivity;
import com.draterel.leiden.custom.view.LeidenLabelView;
import com.draterel.leiden.fragment.SystemTempFragment;
import com.draterel.leiden.manager.NetTempManager;
import com.draterel.leiden.manager.TemplateManager;
import com.draterel.leiden.utils.Path;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.encode.CodeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Server templates: the template screen's second page, share, and the scan on the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTemplateTest extends ServerTestBase {
    /**
     * Robolectric does not start activities itself, so TempActivity is built by hand from the
     * intent MainActivity recorded on the tap. The idle after the second tap runs the posted work
     * that shows the server page. The wait then lets the list fill from the server's reply, and it
     * fails after waitUntil's timeout if no row ever appears.
     */
    private TempActivity openServerTemplates() {
        MainActivity main = main();
        main.findViewById(R.id.ll_label_temp).performClick();
        TempActivity temp = Robolectric.buildActivity(TempActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        temp.findViewById(R.id.ll_system_temp).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = serverList(temp);
        // getChildCount counts only rows laid out on screen, so this waits past the moment the
        // adapter is set until at least one row is shown.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return temp;
    }

    /** Both pages use one layout: the list of the server's page. */
    private static RecyclerView serverList(TempActivity temp) {
        // The lookup goes by fragment type rather than by searching the window for the id, so it
        // returns the server page's list and not the other page's.
        for (Fragment fragment : temp.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SystemTempFragment) {
                return fragment.getView().findViewById(R.id.rv_content);
            }
        }
        // Reached when no attached fragment is a SystemTempFragment.
        throw new AssertionError("no server page");
    }

    /**
     * A first tap downloads the template into Path.systemLabelPath, under the same relative path
     * it has on the server and byte for byte, and opens it in the editor. A later tap must open
     * the saved copy without a second download, and the row's preview image comes from the static
     * path.
     */
    @Test
    public void tapDownloadsTemplateAndOpensIt() throws Exception {
        TempActivity temp = openServerTemplates();
        View root = temp.getWindow().getDecorView();
        assertNotNull(findText(root, "物流"));
        assertNotNull(findText(root, "(快递标签) 60×40"));
        // The 物流 category and its 60×40 template are already shown before any tap, because
        // findText only matches shown views; the 食品 row must be tapped to show its templates.
        tapText(root, "食品");
        tapText(root, "(价格标签) 40×30");
        // peek does not consume the intent, so getNextStartedActivity below still returns it.
        waitUntil(() -> shadowOf(temp).peekNextStartedActivity() != null);
        Intent intent = shadowOf(temp).getNextStartedActivity();
        File file = new File(intent.getStringExtra("filePath"));
        assertEquals(new File(Path.systemLabelPath + "templates/ch/食品/price.json"), file);
        // The expected bytes come from the test's own copy of the server data, which is the folder
        // the server serves.
        assertEquals(Files.readString(new File(data, "templates/ch/食品/price.json").toPath()), Files.readString(file.toPath()));

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        LeidenLabelView label = edit.findViewById(R.id.llv_content);
        assertEquals("价格标签", label.getLeidenLabelModel().getLabelName());
        // Each label made from the template is saved as a label of its own.
        String labels = TemplateManager.getInstance().getDefaultFilePath();
        // waitUntil polls the folder, so the count of two holds whether save writes at once or
        // later.
        label.save(labels, null);
        EditActivity again = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        ((LeidenLabelView) again.findViewById(R.id.llv_content)).save(labels, null);
        waitUntil(() -> new File(labels).list().length == 2);

        // The template screen is still open, so the same row can be tapped again; its intent must
        // name the same local file.
        tapText(root, "(价格标签) 40×30");
        assertEquals(file, new File(shadowOf(temp).getNextStartedActivity().getStringExtra("filePath")));
        // split returns one more piece than there are matches, so length - 1 counts the matching
        // GET lines: one request gives two pieces, which counts as 1, and that one request is the
        // first tap.
        assertEquals(1, log().split("GET /sys/common/download/templates/ch/食品/price.json").length - 1);
        // The first child of the list is taken as the row for the 食品 template; its image view only
        // gets a drawable once the preview PNG has arrived.
        ImageView preview = serverList(temp).getChildAt(0).findViewById(R.id.iv_content);
        waitUntil(() -> preview.getDrawable() != null);
        assertTrue(log().contains("GET /sys/common/static/templates/ch/食品/price.png"));
    }

    /**
     * With the server stopped, the download started by the tap fails: the app shows the down_fail
     * toast and starts no activity.
     */
    @Test
    public void failedDownloadIsShown() throws Exception {
        TempActivity temp = openServerTemplates();
        stopServer();
        tapText(temp.getWindow().getDecorView(), "(快递标签) 60×40");
        waitUntil(() -> temp.getString(R.string.down_fail).equals(toast()));
        assertNull(shadowOf(temp).getNextStartedActivity());
    }

    /**
     * Saving writes the QR code as one image into Path.imagePath, and sharing sends it through a
     * chooser. Scanning that saved image from the main screen downloads the shared template and
     * opens it. A second scan opens the copy already on the device, with no further download.
     */
    @Test
    public void sharedCodeIsSavedSharedAndScannedOpen() throws Exception {
        TempActivity temp = openServerTemplates();
        View root = temp.getWindow().getDecorView();
        // findText returns the first shown match, which is the first row's share control, so the
        // popup names that row's template, 快递标签.
        tapText(root, temp.getString(R.string.share));
        View popup = sharePopup();
        assertEquals("快递标签", ((TextView) popup.findViewById(R.id.tv_share_temp_name)).getText().toString());
        assertNotNull(((ImageView) popup.findViewById(R.id.iv_share_show_qr)).getDrawable());
        popup.findViewById(R.id.tv_share_save).performClick();
        assertEquals(temp.getString(R.string.save_image_success), toast());
        File[] saved = new File(Path.imagePath).listFiles();
        // Path.imagePath starts empty in each test, so the single file is the saved QR image,
        // which is used below as the picture to scan.
        assertEquals(1, saved.length);

        tapText(root, temp.getString(R.string.share));
        sharePopup().findViewById(R.id.tv_share_share).performClick();
        Intent chooser = shadowOf(temp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and EXTRA_STREAM on it carries
        // the image to share.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        MainActivity main = scan(saved[0]);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        File file = new File(shadowOf(main).getNextStartedActivity().getStringExtra("filePath"));
        assertEquals(new File(Path.systemLabelPath + "templates/ch/物流/shipping.json"), file);
        assertTrue(file.exists());
        // Scanned again, the template is opened from the device.
        MainActivity again = scan(saved[0]);
        assertEquals(file, new File(shadowOf(again).getNextStartedActivity().getStringExtra("filePath")));
        // No template was downloaded earlier in this test, so the single download line in the
        // whole log belongs to the first scan.
        assertEquals(1, log().split("GET /sys/common/download/").length - 1);
    }

    /**
     * A QR code holding other text, written as a PNG into the temporary folder, is rejected with
     * the current_qr_invalid toast and opens nothing.
     */
    @Test
    public void otherCodeIsInvalid() throws Exception {
        File picture = folder.newFile("other.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            CodeManager.getInstance().createQrCode(300, "hello", 0, "QR_CODE").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = scan(picture);
        assertEquals(main.getString(R.string.current_qr_invalid), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** On the main screen, a tap on "scan" with the camera pointed at the picture. */
    private MainActivity scan(File picture) {
        // The property carries the picture's path for the scan; it is set first because
        // CaptureActivity is built and set up below.
        System.setProperty("scanner.image", picture.getPath());
        MainActivity main = main();
        main.findViewById(R.id.ll_scan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // Robolectric passes no results between activities, so CaptureActivity's result code and
        // intent are handed to MainActivity by hand. The idle then runs the work MainActivity
        // posts in response.
        shadowOf(main).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /**
     * The popup window is read from NetTempManager's private field because the test has no other
     * handle on it. The singleton is reset before each test, so the field holds this test's popup.
     * The idle first runs the posted work that shows it.
     */
    private static View sharePopup() throws Exception {
        shadowOf(getMainLooper()).idle();
        Field field = NetTempManager.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(NetTempManager.getInstance());
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }
}
