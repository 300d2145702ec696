package com.draterel.leiden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.InputContentActivity;
import com.draterel.leiden.controller.ControllerCons;
import com.draterel.leiden.controller.model.LeidenLabelModel;
import com.draterel.leiden.custom.view.LeidenLabelView;
import com.draterel.leiden.custom.view.edit.InstallRecyclerView;
import com.draterel.leiden.custom.view.edit.LabelRecyclerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Drives the label editor as a user does, for the Editor*Test classes: its pages, the rows of the
 * attribute page, its dialogs, touches on the label and the screens it opens for a result.
 */
final class EditorScreen {
    static final int TEXT = 0, BAR = 1, QR = 2, PICTURE = 3, LINE = 5, RECT = 6, TABLE = 7, DATE = 8, SCAN = 9;
    static final int COPY = 4;

    final ActivityController<EditActivity> controller;
    final EditActivity activity;
    final LeidenLabelView label;
    final LeidenLabelModel model;
    private long clock = 1000;

    private EditorScreen(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A new process starts the offsets of added elements afresh; Robolectric keeps statics.
        ControllerCons.dx = ControllerCons.dy = SizeUtils.dp2px(3);
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
        label = activity.findViewById(R.id.llv_content);
        model = label.getLeidenLabelModel();
        idle();
    }

    /** A new label, opened as the main screen's "new label" opens it. */
    static EditorScreen newLabel(int wMM, int hMM) {
        return new EditorScreen(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("labelName", "Box").putExtra("wMM", wMM).putExtra("hMM", hMM));
    }

    /** A saved label opened from its file. */
    static EditorScreen open(File file) {
        return new EditorScreen(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("filePath", file.getPath()));
    }

    /** Saves the label as the editor writes it, closes this screen and opens the file again. */
    EditorScreen reopen(File dir) throws Exception {
        File file = new File(dir, "label.json");
        FileUtils.writeStringToFile(file, model.save(label), StandardCharsets.UTF_8);
        close();
        return open(file);
    }

    void close() {
        controller.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // ----- pages -----

    /** Taps an item of the insert page (TEXT, BAR, ... SCAN). */
    void insert(int item) {
        tap(R.id.rl_edit_install);
        tapItem(page(InstallRecyclerView.class), item);
    }

    /** Taps an item of the label page (COPY). */
    void menu(int item) {
        tap(R.id.rl_edit_label);
        tapItem(page(LabelRecyclerView.class), item);
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void tapItem(RecyclerView list, int item) {
        list.findViewHolderForAdapterPosition(item).itemView.performClick();
        idle();
    }

    private <T extends View> T page(Class<T> type) {
        ViewPager pager = activity.findViewById(R.id.vp_edit);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The attribute page, opened by its tab. */
    ScrollView attributes() {
        tap(R.id.rl_edit_att);
        return page(ScrollView.class);
    }

    // ----- rows of the attribute page -----

    String s(int id) {
        return activity.getString(id);
    }

    /** The row titled so on the attribute page. */
    View row(int title) {
        return (View) find(attributes(), s(title)).getParent();
    }

    /** The value a row shows. */
    String value(int title) {
        return ((TextView) row(title).findViewById(R.id.tv_2)).getText().toString();
    }

    /** Presses the + or - of a stepping row once. */
    void step(int title, boolean up) {
        PrinterJobs.press(row(title).findViewById(up ? R.id.lpttv_add : R.id.lpttv_less));
    }

    /** Taps one of the options of a row. */
    void option(int title, int option) {
        option(title, s(option));
    }

    void option(int title, String option) {
        find(row(title), option).performClick();
        idle();
    }

    /** Taps a button of the attribute page that stands on its own. */
    void button(int text) {
        find(attributes(), s(text)).performClick();
        idle();
    }

    /** Taps a row: a switch flips, a value row opens its dialog. */
    void toggle(int title) {
        row(title).performClick();
        idle();
    }

    /** Enters a value into a row's dialog; true when the dialog accepted it and closed. */
    boolean enter(int title, String text) {
        toggle(title);
        return answer(text);
    }

    static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T child(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = child(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ----- dialogs and toasts -----

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the open input dialog and presses OK; true when the dialog closed. */
    static boolean answer(String text) {
        AlertDialog dialog = dialog();
        child(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return !dialog.isShowing();
    }

    /** Picks an entry of the open list dialog. */
    static void pick(int index) {
        ListView list = child(dialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, index, index);
        idle();
    }

    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null ? null : toast.getView().findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    // ----- touches on the label -----

    private void touch(int action, float x, float y) {
        label.dispatchTouchEvent(MotionEvent.obtain(clock, clock, action, x, y, 0));
        clock += 60;
    }

    void tap(PointF p) {
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        clock += 1000;
        idle();
    }

    void drag(PointF from, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, from.x, from.y);
        touch(MotionEvent.ACTION_MOVE, from.x + dx, from.y + dy);
        touch(MotionEvent.ACTION_UP, from.x + dx, from.y + dy);
        clock += 1000;
        idle();
    }

    void doubleTap(PointF p) {
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        clock += 1000;
        idle();
    }

    // ----- the label as saved -----

    JSONObject saved() throws Exception {
        return new JSONObject(model.save(label));
    }

    JSONArray elements() throws Exception {
        return saved().getJSONArray("leidenControllers");
    }

    /** The last element of this kind ("Text", "Bar", "Qr", "Image", "Line", "Rect", "Form", "Date"). */
    JSONObject element(String kind) throws Exception {
        JSONArray all = elements();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getString("controllerName").equals("Leiden" + kind + "Controller")) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + kind);
    }

    /** How many elements of this kind the label holds. */
    int count(String kind) {
        try {
            JSONArray all = elements();
            int n = 0;
            for (int i = 0; i < all.length(); i++) {
                n += all.getJSONObject(i).getString("controllerName").equals("Leiden" + kind + "Controller") ? 1 : 0;
            }
            return n;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Where an element stands on the label, in px. */
    RectF rect(JSONObject element) throws Exception {
        float r = model.getRatio();
        float x = (float) element.getDouble("startXmm") * r;
        float y = (float) element.getDouble("startYmm") * r;
        return new RectF(x, y, x + (float) element.getDouble("wmm") * r, y + (float) element.getDouble("hmm") * r);
    }

    PointF centre(String kind) throws Exception {
        RectF rect = rect(element(kind));
        return new PointF(rect.centerX(), rect.centerY());
    }

    // ----- screens opened for a result -----

    /** Runs the screen the editor opened for a result, as the user does there, and hands back its answer. */
    <T extends Activity> T answer(Class<T> type, Consumer<T> user) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, started.intent).setup();
        user.accept(screen.get());
        idle();
        if (screen.get().isFinishing()) {
            ShadowActivity shadow = shadowOf(screen.get());
            shadowOf(activity).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
            screen.pause().stop().destroy();
            idle();
        }
        return screen.get();
    }

    /** Types into the input screen a double tap opened and confirms it. */
    void type(String text) {
        answer(InputContentActivity.class, screen -> {
            ((EditText) screen.findViewById(R.id.et_content)).setText(text);
            screen.findViewById(R.id.tv_commit).performClick();
        });
    }

    /** Answers the system picture picker the editor opened with this file. */
    void pickPicture(File picture) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    // ----- pictures made in the test -----

    /** A PNG w x h, black on its left half. */
    static File png(File dir, String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, x < w / 2 ? Color.BLACK : Color.WHITE);
            }
        }
        return write(bitmap, new File(dir, name));
    }

    /** A PNG of a code, with a white margin. */
    static File code(File dir, BarcodeFormat format, String text, int w, int h) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, w, h);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth() + 40, matrix.getHeight() + 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(x + 20, y + 20, Color.BLACK);
                }
            }
        }
        return write(bitmap, new File(dir, format + ".png"));
    }

    private static File write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
