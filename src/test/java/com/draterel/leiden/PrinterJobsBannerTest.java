/*
 * Drives the banner screen from the main screen through its setting dialogs, saves, then opens a
 * fresh banner screen and checks that it shows the same settings before printing to PrinterStandIn
 * over WiFi. setUp copies the font data to a temporary folder, runs ServerStandIn.java as a
 * separate java process on a free port and points Cons.base_url at it. Each print comes back as a
 * PNG and is measured in dots. The sizes asserted are 8 dots per mm, so 30 mm is 240 dots. The
 * helpers dark, characters and shown turn pictures and screens into counts and strings that the
 * test compares.
 */
package com.draterel.leiden;

import static com.draterel.leiden.PrinterJobs.await;
import static com.draterel.leiden.PrinterJobs.choose;
import static com.draterel.leiden.PrinterJobs.find;
import static com.draterel.leiden.PrinterJobs.idle;
import static com.draterel.leiden.PrinterJobs.input;
import static com.draterel.leiden.PrinterJobs.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.activity.BannersPrintfActivity;
import com.draterel.leiden.activity.FontActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.utils.Cons;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.printer.PrinterStandIn;

/** A banner edited, saved, reloaded and printed from the main screen, with the stand-in printer (fonts from the stand-in server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterJobsBannerTest {
    /**
     * These are the setting rows whose tv_content text shown() records. With the two text fields
     * they make up what must survive a save and a reload.
     */
    private static final int[] ROWS = {R.id.bv_font_type, R.id.bv_single_double, R.id.bv_text_printf_dire, R.id.bv_col_num,
            R.id.bv_col_distance, R.id.bv_text_show_direction, R.id.bv_width, R.id.bv_height, R.id.bv_head_space,
            R.id.bv_bottom_space, R.id.bv_word_space, R.id.bv_word_size};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private PrinterStandIn printer;
    private Process server;

    @Before
    public void setUp() throws Exception {
        // start() clears the printer layer's saved device and points Cons.base_url at port 1,
        // which is why the server URL is set again below.
        app = PrinterJobs.start();
        printer = new PrinterStandIn(folder.newFolder());
        PrinterJobs.connectWifi(printer);
        File data = folder.newFolder();
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed at once so that
        // the server process can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // With inheritIO the server's output appears in the test log.
        server = new ProcessBuilder("java", "stubs/server/ServerStandIn.java", String.valueOf(port), data.getPath()).inheritIO().start();
        Cons.base_url = "http://127.0.0.1:" + port;
        // The server process needs time to start, so the test waits until a connection to its port
        // succeeds. await fails after 20 s.
        await(() -> {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The server process is ended first, then the screens and the link, then the printer.
        server.destroy();
        PrinterJobs.close();
        printer.close();
    }

    @Test
    public void bannerKeepsItsSettingsAndPrintsAsEdited() throws Exception {
        MainActivity main = PrinterJobs.launch(MainActivity.class, null);
        main.findViewById(R.id.ll_banner_printf).performClick();
        BannersPrintfActivity banner = next(main, BannersPrintfActivity.class);
        idle();
        banner.findViewById(R.id.bv_width).performClick();
        // The width dialog opens with 50 as its value.
        assertEquals("50", find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        input("");
        // An empty entry leaves the dialog up, so the next input goes into the same dialog.
        assertTrue("an empty value is refused", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        input("30");
        banner.findViewById(R.id.bv_height).performClick();
        input("120");
        banner.findViewById(R.id.bv_head_space).performClick();
        input("5");
        banner.findViewById(R.id.bv_bottom_space).performClick();
        input("5");
        banner.findViewById(R.id.bv_col_num).performClick();
        // choose(1) picks the second entry of the list dialog.
        choose(1);
        banner.findViewById(R.id.bv_col_distance).performClick();
        input("4");
        ((EditText) banner.findViewById(R.id.et_top)).setText("AB");
        ((EditText) banner.findViewById(R.id.et_bottom)).setText("CD");
        banner.findViewById(R.id.bv_word_space).findViewById(R.id.rl_add).performClick();
        banner.findViewById(R.id.bv_word_size).performClick();
        input("20");
        banner.findViewById(R.id.bv_text_show_direction).performClick();
        choose(1);
        banner.findViewById(R.id.bv_text_printf_dire).performClick();
        choose(1);
        pickFont(banner);
        banner.findViewById(R.id.tv_save).performClick();
        assertEquals(app.getString(R.string.save_success), PrinterJobs.toast());
        // These are the settings as shown after saving. The font and text direction are checked by
        // name; every other row is only checked by being equal after the reload.
        Map<Integer, String> edited = shown(banner);
        assertEquals("DejaVu Sans Mono", edited.get(R.id.bv_font_type));
        assertEquals(app.getString(R.string.bottom_dict), edited.get(R.id.bv_text_show_direction));

        // A null intent opens the screen from scratch, so whatever it shows comes from the saved
        // settings.
        BannersPrintfActivity reloaded = PrinterJobs.launch(BannersPrintfActivity.class, null);
        idle();
        assertEquals(edited, shown(reloaded));
        reloaded.findViewById(R.id.tv_printf).performClick();
        input("");
        assertTrue("an empty count is refused", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The dialog is dismissed so that print() works with the dialog that the next tap on
        // tv_printf opens.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // 3 copies, 2 columns: 2 labels of 2 × 30 mm + 4 mm across, 2 rows of 5 + 120 + 5 mm down.
        BufferedImage label = print(reloaded, 3, 2);
        // 512 = (30 + 4 + 30) mm × 8 across, and 2080 = 2 × (5 + 120 + 5) mm × 8 down.
        assertEquals(512, label.getWidth());
        assertEquals(2080, label.getHeight());
        // The second column starts at 272 = (30 + 4) mm × 8, and it must match the first column
        // dot for dot.
        for (int y = 0; y < 2080; y++) {
            for (int x = 0; x < 240; x++) {
                assertEquals("dot " + x + "," + y, label.getRGB(x, y), label.getRGB(x + 272, y));
            }
        }
        // The 4 mm gap between the columns, x 240 to 272, holds no dark dot.
        assertEquals(0, dark(label, 240, 0, 272, 2080));
        // Each 40-dot band is 5 mm: the head space of row one at 0, its bottom space at 1000 (125
        // mm), the head space of row two at 1040 and its bottom space at 2040.
        for (int y : new int[]{0, 1000, 1040, 2040}) {
            assertEquals("space at " + y, 0, dark(label, 0, y, 512, y + 40));
        }
        // Each row shows its two characters, one below the other.
        assertEquals(2, characters(label, 40, 1000));
        assertEquals(2, characters(label, 1080, 2040));

        // Text up prints each banner as text down turned by 180°.
        reloaded.findViewById(R.id.bv_text_show_direction).performClick();
        choose(0);
        // The running label count goes from 2 to 4, because this job of 3 copies also prints 2
        // labels.
        BufferedImage upright = print(reloaded, 3, 4);
        int straight = 0;
        int turned = 0;
        // Inside the first banner's text area, straight counts dots that differ at the same place.
        // turned counts dots that differ from the point turned by 180° about the banner, (239 − x,
        // 1039 − y). The turned comparison must differ less than a tenth as often.
        for (int y = 40; y < 1000; y++) {
            for (int x = 0; x < 240; x++) {
                straight += label.getRGB(x, y) != upright.getRGB(x, y) ? 1 : 0;
                turned += label.getRGB(x, y) != upright.getRGB(239 - x, 1039 - y) ? 1 : 0;
            }
        }
        assertTrue(straight + " " + turned, turned * 10 < straight);

        // Left–right prints one column, the second row beside the first.
        reloaded.findViewById(R.id.bv_text_printf_dire).performClick();
        choose(0);
        // One copy prints one label. 480 = 2 × 30 mm × 8 across, and 1040 = 130 mm × 8 down, one
        // banner high.
        label = print(reloaded, 1, 5);
        assertEquals(480, label.getWidth());
        assertEquals(1040, label.getHeight());
        // Both halves carry text, the first row on the left and the second row on the right.
        assertTrue(dark(label, 0, 40, 240, 1000) > 1000);
        assertTrue(dark(label, 240, 40, 480, 1000) > 1000);
        // A cleared second row prints blank.
        ((EditText) reloaded.findViewById(R.id.et_bottom)).setText("");
        label = print(reloaded, 1, 6);
        assertEquals(0, dark(label, 240, 40, 480, 1000));
    }

    /** Font → the stand-in server's font, downloaded with a tap and chosen with another. */
    private void pickFont(BannersPrintfActivity banner) {
        banner.findViewById(R.id.bv_font_type).performClick();
        FontActivity fonts = next(banner, FontActivity.class);
        RecyclerView list = fonts.findViewById(R.id.rv_content);
        // The list fills from the server, so the test waits for its two entries.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // RecyclerView makes its children only when it is laid out. It is laid out again after the
        // download because the list has changed by then.
        list.layout(0, 0, 480, 800);
        // The first tap on the second entry downloads its font, which shows the down_success
        // toast. The second tap chooses the font and closes the screen.
        list.getChildAt(1).performClick();
        await(() -> app.getString(R.string.down_success).equals(PrinterJobs.toast()));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        assertTrue(fonts.isFinishing());
    }

    /** Print → copies; waits for the result dialog and the labels, returns the last label. */
    private BufferedImage print(BannersPrintfActivity banner, int copies, int labels) throws Exception {
        // labels is the total printed since setUp, not this job's count. The label at that total
        // is the one returned.
        banner.findViewById(R.id.tv_printf).performClick();
        input(String.valueOf(copies));
        // The labels and the printf_success dialog are awaited together, since either may come
        // first.
        await(() -> printer.getPrinted().size() == labels && app.getString(R.string.printf_success).equals(PrinterJobs.dialog()));
        return ImageIO.read(printer.getPrinted().get(labels - 1));
    }

    /** Runs of rows with dark dots, in the first column between y0 and y1. */
    private static int characters(BufferedImage label, int y0, int y1) {
        // A run starts at a row with dark dots that follows a row without any. For example, two
        // glyphs with blank rows between them count 2. Only x 0 to 240, the first column, is
        // looked at.
        int runs = 0;
        boolean before = false;
        for (int y = y0; y < y1; y++) {
            boolean now = dark(label, 0, y, 240, y + 1) > 0;
            runs += now && !before ? 1 : 0;
            before = now;
        }
        return runs;
    }

    private static int dark(BufferedImage label, int x0, int y0, int x1, int y1) {
        int dark = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // 0xFF000000 is opaque black in ARGB. A dot of any other value counts as light.
                dark += label.getRGB(x, y) == 0xFF000000 ? 1 : 0;
            }
        }
        return dark;
    }

    private static Map<Integer, String> shown(BannersPrintfActivity banner) {
        // LinkedHashMap keeps the rows in screen order, so a failed equality prints them in that
        // order. Map equality itself ignores order.
        Map<Integer, String> shown = new LinkedHashMap<>();
        for (int row : ROWS) {
            shown.put(row, ((TextView) banner.findViewById(row).findViewById(R.id.tv_content)).getText().toString());
        }
        shown.put(R.id.et_top, ((EditText) banner.findViewById(R.id.et_top)).getText().toString());
        shown.put(R.id.et_bottom, ((EditText) banner.findViewById(R.id.et_bottom)).getText().toString());
        return shown;
    }
}
