/*
 * Robolectric tests of the editor's elements: each kind is added through the insert page, the
 * picture picker or the scanner, then selected, moved, resized, turned, centred, copied and
 * deleted on the canvas. Positions are compared in view pixels from rect(), with millimetre values
 * turned into pixels by the model's ratio. The scan test hands its code image over the
 * scanner.image system property, which close() clears after every test.
 */
package com.draterel.leiden;

import static com.draterel.leiden.EditorScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.draterel.leiden.controller.arrview.LeidenArrView;
import com.draterel.leiden.controller.arrview.LeidenRectArrView;
import com.draterel.leiden.controller.arrview.LeidenTextArrView;
import com.draterel.leiden.controller.utils.ImageUtils;
import com.draterel.leiden.controller.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The editor's elements: adding each kind, selecting, moving, resizing, turning, copying, deleting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
public class EditorElementsTest {
    /**
     * Holds the picture and code images that the tests generate.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private EditorScreen e;

    @Before
    public void open() {
        e = EditorScreen.newLabel(50, 30);
    }

    @After
    public void close() {
        e.close();
        // Clears the scan image path so that no other test sees it.
        System.clearProperty("scanner.image");
    }

    /**
     * Seven insert items give exactly one element of each kind and seven elements in all.
     */
    @Test
    public void insertPageAddsEachElement() throws Exception {
        for (int item : new int[]{TEXT, BAR, QR, DATE, TABLE, LINE, RECT}) {
            e.insert(item);
        }
        for (String kind : new String[]{"Text", "Bar", "Qr", "Date", "Form", "Line", "Rect"}) {
            assertEquals(kind, 1, e.count(kind));
        }
        assertEquals(7, e.elements().length());
    }

    /**
     * The picked 80 by 40 image is stored as a bitmap string that decodes back to its width of 80;
     * the element appears only after a wait.
     */
    @Test
    public void pictureComesFromThePicker() throws Exception {
        e.insert(PICTURE);
        e.pickPicture(png(folder.getRoot(), "logo.png", 80, 40));
        await(() -> e.count("Image") == 1);
        assertEquals(80, ImageUtils.string2Bitmap(e.element("Image").getString("bitmap")).getWidth());
    }

    /**
     * The scanner screen is answered with no action; the decoded QR code becomes a Qr element and
     * the EAN-13 code a Bar element, each with its text and type.
     */
    @Test
    public void scannedCodesBecomeCodeElements() throws Exception {
        System.setProperty("scanner.image", code(folder.getRoot(), BarcodeFormat.QR_CODE, "HELLO-7", 200, 200).getPath());
        e.insert(SCAN);
        e.answer(CaptureActivity.class, screen -> { });
        assertEquals("HELLO-7", e.element("Qr").getString("text"));
        assertEquals("QR_CODE", e.element("Qr").getString("currentType"));

        System.setProperty("scanner.image", code(folder.getRoot(), BarcodeFormat.EAN_13, "5901234123457", 300, 100).getPath());
        e.insert(SCAN);
        e.answer(CaptureActivity.class, screen -> { });
        assertEquals("5901234123457", e.element("Bar").getString("text"));
        assertEquals("EAN_13", e.element("Bar").getString("currentType"));
    }

    /**
     * Inserting selects the new element; a tap 5 px inside the rectangle's corner selects it, and
     * a tap in an empty top corner brings back the label's own page.
     */
    @Test
    public void tapSelectsDragMovesAndTheAttributePageFollows() throws Exception {
        e.insert(RECT);
        e.insert(TEXT);
        assertTrue(e.attributes() instanceof LeidenTextArrView);
        RectF rect = e.rect(e.element("Rect"));
        e.tap(new PointF(rect.right - 5, rect.bottom - 5));
        assertTrue(e.attributes() instanceof LeidenRectArrView);
        e.tap(new PointF(e.label.getWidth() - 5, 5));
        assertTrue(e.attributes() instanceof LeidenArrView);

        RectF text = e.rect(e.element("Text"));
        // Dragging the middle of the text by (40, 20) moves its top-left corner by the same
        // amounts.
        e.drag(new PointF(text.centerX(), text.centerY()), 40, 20);
        RectF moved = e.rect(e.element("Text"));
        assertEquals(text.left + 40, moved.left, 0.5f);
        assertEquals(text.top + 20, moved.top, 0.5f);
    }

    /**
     * An edge handle changes only one side: 40 px on the right and then 20 px on the bottom; the
     * QR corner handle dragged 30 px right grows both sides by 30.
     */
    @Test
    public void handlesResizeTheElement() throws Exception {
        e.insert(TEXT);
        RectF text = e.rect(e.element("Text"));
        e.drag(new PointF(text.right, text.centerY()), 40, 0);
        RectF wider = e.rect(e.element("Text"));
        e.drag(new PointF(wider.centerX(), wider.bottom), 0, 20);
        RectF resized = e.rect(e.element("Text"));
        assertEquals(text.width() + 40, resized.width(), 0.5f);
        assertEquals(text.height() + 20, resized.height(), 0.5f);

        e.insert(QR);
        RectF qr = e.rect(e.element("Qr"));
        e.drag(new PointF(qr.right, qr.bottom), 30, 0);
        RectF grown = e.rect(e.element("Qr"));
        assertEquals(qr.width() + 30, grown.width(), 0.5f);
        assertEquals(qr.height() + 30, grown.height(), 0.5f);
    }

    /**
     * rotateDire is the angle / 90 + 1: 90° gives (0 + 1) % 4 + 1 = 2, 180° gives 3, 270° gives 4
     * and 0° gives 1.
     */
    @Test
    public void rotationRowTurnsTheElement() throws Exception {
        e.insert(TEXT);
        String[] angles = {"90°", "180°", "270°", "0°"};
        for (int i = 0; i < angles.length; i++) {
            e.option(R.string.rotate_angle, angles[i]);
            assertEquals(angles[i], (i + 1) % 4 + 1, e.element("Text").getInt("rotateDire"));
        }
    }

    @Test
    public void handlesOfATurnedElementFollowTheDrag() throws Exception {
        e.insert(TEXT);
        RectF text = e.rect(e.element("Text"));
        e.option(R.string.rotate_angle, "180°");
        // The right handle now shows on the left: pulling it further left makes the text wider.
        e.drag(turned("Text", new PointF(text.right, text.centerY())), -30, 0);
        assertEquals(text.width() + 30, e.rect(e.element("Text")).width(), 0.5f);
        // The width row still counts in the element's own terms.
        e.step(R.string.width, true);
        // One step adds one ratio's worth of pixels, that is 1 mm, since the ratio turns
        // millimetres into pixels.
        assertEquals(text.width() + 30 + e.model.getRatio(), e.rect(e.element("Text")).width(), 0.5f);

        // Turning back to 0° first measures the unturned box that the 90° drag starts from.
        e.option(R.string.rotate_angle, "0°");
        text = e.rect(e.element("Text"));
        e.option(R.string.rotate_angle, "90°");
        // The bottom handle now shows on the left: pulling it left makes the text taller.
        e.drag(turned("Text", new PointF(text.centerX(), text.bottom)), -20, 0);
        assertEquals(text.height() + 20, e.rect(e.element("Text")).height(), 0.5f);

        e.insert(QR);
        RectF qr = e.rect(e.element("Qr"));
        e.option(R.string.rotate_angle, "90°");
        // The corner handle now shows at the bottom left: pulling it left makes the code larger.
        e.drag(turned("Qr", new PointF(qr.right, qr.bottom)), -10, 0);
        assertEquals(qr.width() + 10, e.rect(e.element("Qr")).width(), 0.5f);
    }

    /**
     * Turns an unturned point about the element's pivot, rotateXmm and rotateYmm scaled to pixels,
     * by (rotateDire - 1) * 90 degrees, e.g. 180 for rotateDire 3, to find where a handle is
     * drawn.
     */
    private PointF turned(String kind, PointF p) throws Exception {
        JSONObject element = e.element(kind);
        float r = e.model.getRatio();
        PointF pivot = new PointF((float) element.getDouble("rotateXmm") * r, (float) element.getDouble("rotateYmm") * r);
        return Utils.getRotatePointF(pivot, p, (element.getInt("rotateDire") - 1) * 90);
    }

    /**
     * The two centre buttons put the text's centre at half the label's width and height.
     */
    @Test
    public void centreButtonsCentreTheElement() throws Exception {
        e.insert(TEXT);
        e.button(R.string.horizon_center);
        e.button(R.string.vertical_center);
        RectF text = e.rect(e.element("Text"));
        assertEquals(e.label.getWidth() / 2f, text.centerX(), 0.5f);
        assertEquals(e.label.getHeight() / 2f, text.centerY(), 0.5f);
    }

    /**
     * One step on each margin row adds 1 mm to startYmm and startXmm; "." is refused, and then 30
     * and 8 set the width and height and show as "30 mm".
     */
    @Test
    public void positionAndSizeRowsWorkInMillimetres() throws Exception {
        e.insert(BAR);
        JSONObject bar = e.element("Bar");
        e.step(R.string.top_margin, true);
        e.step(R.string.left_margin, true);
        e.enter(R.string.width, "."); // no number: refused
        e.enter(R.string.width, "30");
        e.enter(R.string.height, "8");
        JSONObject changed = e.element("Bar");
        assertEquals(bar.getDouble("startYmm") + 1, changed.getDouble("startYmm"), 0.01);
        assertEquals(bar.getDouble("startXmm") + 1, changed.getDouble("startXmm"), 0.01);
        assertEquals(30, changed.getDouble("wmm"), 0.01);
        assertEquals(8, changed.getDouble("hmm"), 0.01);
        assertEquals("30 mm", e.value(R.string.width));

        // A width of 60 is refused with the change_label_tip toast and the width stays 30.
        e.enter(R.string.width, "60");
        assertEquals(e.s(R.string.change_label_tip), toast());
        assertEquals(30, e.element("Bar").getDouble("wmm"), 0.01);
    }

    /**
     * Copy adds a second text with a toast and delete removes one; with nothing selected after the
     * tap on an empty corner, copy shows please_select_control and adds nothing.
     */
    @Test
    public void copyAndDelete() throws Exception {
        e.insert(TEXT);
        e.menu(COPY);
        assertEquals(e.s(R.string.copy_success), toast());
        assertEquals(2, e.count("Text"));
        e.tap(R.id.iv_edit_delete);
        assertEquals(1, e.count("Text"));

        e.tap(new PointF(e.label.getWidth() - 5, e.label.getHeight() - 5));
        e.menu(COPY);
        assertEquals(e.s(R.string.please_select_control), toast());
        assertEquals(1, e.count("Text"));
    }

    /**
     * In multi-select mode dragging the text by 20 also moves the bar by 20; back in single mode
     * only the dragged bar moves, so it ends at 40 and the text stays at 20.
     */
    @Test
    public void multiSelectMovesEveryElement() throws Exception {
        e.insert(TEXT);
        e.insert(BAR);
        RectF text = e.rect(e.element("Text"));
        RectF bar = e.rect(e.element("Bar"));
        e.tap(R.id.iv_edit_select_model);
        assertEquals(e.s(R.string.current_double_select_model), toast());
        e.drag(new PointF(text.centerX(), text.centerY()), 20, 10);
        assertEquals(text.left + 20, e.rect(e.element("Text")).left, 0.5f);
        assertEquals(bar.left + 20, e.rect(e.element("Bar")).left, 0.5f);

        e.tap(R.id.iv_edit_select_model);
        assertEquals(e.s(R.string.current_single_select_model), toast());
        // The bar's centre is offset by the first drag of (20, 10), so the touch lands on the bar.
        e.drag(new PointF(bar.centerX() + 20, bar.centerY() + 10), 20, 0);
        assertEquals(text.left + 20, e.rect(e.element("Text")).left, 0.5f);
        assertEquals(bar.left + 40, e.rect(e.element("Bar")).left, 0.5f);
    }
}
