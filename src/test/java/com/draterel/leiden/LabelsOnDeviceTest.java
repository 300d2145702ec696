/*
 * Robolectric tests that drive the app's screens through clicks, long presses and dialog buttons,
 * then check lists, toasts, started intents and files on disk. The sections cover the main list,
 * the new-label panel, the editor's label actions, the saved templates screen, imports of shared
 * label and spreadsheet files, and settings. The static helpers at the end are also used by
 * LabelsOnDeviceRulesTest: startWithStorage resets per-process state, label writes a fixture file,
 * editor, model, labelAction and install reach into the editor, and row and texts lay out a
 * RecyclerView to read its rows. idle drains the main looper, and waitFor also sleeps so work on
 * other threads can finish.
 */
package com.draterel.leiden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.draterel.leiden.activity.AgreementActivity;
import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.activity.SetActivity;
import com.draterel.leiden.activity.TempActivity;
import com.draterel.leiden.activity.TemplateHandleActivity;
import com.draterel.leiden.activity.XlsHandleActivity;
import com.draterel.leiden.activity.XlsListShowActivity;
import com.draterel.leiden.controller.model.LeidenLabelModel;
import com.draterel.leiden.controller.utils.ImageUtils;
import com.draterel.leiden.custom.view.LeidenLabelView;
import com.draterel.leiden.manager.TemplateManager;
import com.draterel.leiden.utils.MyTimeUtils;
import com.draterel.leiden.utils.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Labels on the device: the main list, a new label, the editor's file actions, saved templates, imports, settings. */
@RunWith(RobolectricTestRunner.class)
public class LabelsOnDeviceTest {
    /** The editor's label page: new, open, save, save as, copy. */
    static final int NEW = 0, OPEN = 1, SAVE = 2, SAVE_AS = 3, COPY = 4;

    /**
     * Stands for storage outside the app, for shared files and a spreadsheet to import.
     */
    @Rule
    public TemporaryFolder outside = new TemporaryFolder();

    /**
     * Each test gets the folder set-up afresh, with storage permission granted.
     */
    @Before
    public void setUp() throws Exception {
        startWithStorage();
    }

    /** Robolectric keeps the settings store between tests: leave no language choice behind. */
    @After
    public void tearDown() {
        // A language chosen in languageSwitchChangesTextsAndEntryNames would otherwise carry into
        // later tests.
        SPUtils.getInstance().clear();
    }

    // ---- 1. main screen list ----

    @Test
    public void mainListShowsLabelsNewestFirstOpensOnTapDeletesOnLongPress() throws Exception {
        // Older in entry zero at 1,000,000 ms and Newer in entry one at 2,000,000 ms: the main
        // list mixes entries and sorts by modification time.
        File older = label(entry(0), "Older", 1_000_000L);
        label(entry(1), "Newer", 2_000_000L);
        // The files are written behind TemplateManager's back, so it is told to reload before the
        // screen opens.
        TemplateManager.getInstance().updateTemp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.rv_label);

        assertEquals(Arrays.asList("Newer", "Older"), texts(list, R.id.tv_label_name));
        // The row's time is the newer file's modification time, formatted by MyTimeUtils.
        assertEquals(MyTimeUtils.getTimeFormatText(new Date(2_000_000L)), text(row(list, 0), R.id.tv_time));
        // The preview image comes from the label's stored bitmap.
        assertNotNull(((ImageView) row(list, 0).findViewById(R.id.iv_content)).getDrawable());

        row(list, 1).performClick();
        // A tap on the second row opens the editor on Older's path.
        assertEquals(older.getAbsolutePath(), shadowOf(main).getNextStartedActivity().getStringExtra("filePath"));

        longPress(row(list, 1));
        assertNull("a long press does not open the label", shadowOf(main).getNextStartedActivity());
        // The positive button of the delete dialog removes the file, shows a toast and refreshes
        // the list.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(older.exists());
        assertEquals("Deleted", toast());
        assertEquals(Arrays.asList("Newer"), texts(list, R.id.tv_label_name));
    }

    // ---- 2. new label ----

    @Test
    public void newLabelPanelRefusesAnEmptyFieldAndOpensTheEditorOnItsSizeAndName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_new_label).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_new_label_param).getVisibility());
        ((EditText) main.findViewById(R.id.et_label_name)).setText("Box");
        ((EditText) main.findViewById(R.id.et_label_w)).setText("40");

        // Height is still empty, so the panel refuses with a toast and starts nothing.
        main.findViewById(R.id.tv_commit).performClick();
        assertEquals("Please fill in the name, width and height", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        ((EditText) main.findViewById(R.id.et_label_h)).setText("2147483648");
        // 2147483648 is one more than Integer.MAX_VALUE (2147483647); the panel refuses it with
        // the same toast as an empty field.
        main.findViewById(R.id.tv_commit).performClick();
        assertEquals("Please fill in the name, width and height", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.et_label_h)).setText("20");
        // With all three fields valid, the panel hands name, width and height to the editor and
        // then hides.
        main.findViewById(R.id.tv_commit).performClick();
        LeidenLabelModel model = model(editor(shadowOf(main).getNextStartedActivity()));
        assertEquals("Box", model.getLabelName());
        assertEquals(40, model.getWMM());
        assertEquals(20, model.getHMM());
        assertEquals(View.GONE, main.findViewById(R.id.ll_main_new_label_param).getVisibility());
    }

    // ---- 3. editor file actions ----

    @Test
    public void savedLabelComesBackInTheListsAndReopensAsSaved() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The editor opened straight from extras, as the new-label panel does.
        EditActivity edit = editor(new Intent().putExtra("labelName", "Box").putExtra("wMM", 40).putExtra("hMM", 20));
        install(edit, 5); // a line
        install(edit, 6); // a frame

        labelAction(edit, SAVE);
        // The save finishes off the main thread, so the toast is polled for.
        waitFor(() -> "Saved".equals(toast()));
        File[] saved = new File(TemplateManager.getInstance().getDefaultFilePath()).listFiles();
        // One file appears in the default entry folder.
        assertEquals(1, saved.length);
        RecyclerView list = main.findViewById(R.id.rv_label);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Box"), texts(list, R.id.tv_label_name));
        assertEquals(Arrays.asList("(Box) 40\u00d720"), texts(savedList(temp()), R.id.tv_label_name));

        row(list, 0).performClick();
        EditActivity reopened = editor(shadowOf(main).getNextStartedActivity());
        assertEquals(withoutPicture(FileUtils.readFileToString(saved[0], StandardCharsets.UTF_8)),
                withoutPicture(model(reopened).save(reopened.findViewById(R.id.llv_content))));

        // When the lists cannot be read back, the save says it failed.
        FileUtils.writeStringToFile(new File(Path.localLabelPath, "entry.json"), "[", StandardCharsets.UTF_8);
        // entry.json now holds only "[", which is not valid JSON, and the save reports that it
        // failed.
        labelAction(reopened, SAVE);
        waitFor(() -> "Save failed".equals(toast()));
    }

    @Test
    public void saveAsCopyNewAndOpen() throws Exception {
        // No size extras, so the editor's own default size applies.
        EditActivity edit = editor(new Intent().putExtra("labelName", "Box"));
        install(edit, 5);

        // COPY duplicates the one line, so the saved JSON has two elements in leidenControllers.
        labelAction(edit, COPY);
        assertEquals("Copied", toast());
        assertEquals(2, new JSONObject(model(edit).save(edit.findViewById(R.id.llv_content))).getJSONArray("leidenControllers").length());

        labelAction(edit, SAVE_AS);
        // SAVE_AS shows a dialog listing the entries by name.
        ListView entries = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Entry One", entries.getAdapter().getItem(1));
        // The entry's folder is named before the save rebuilds the entry list on its own thread.
        File second = entry(1);
        // Picking item one saves into the second entry's folder.
        entries.performItemClick(null, 1, 1);
        waitFor(() -> second.list().length == 1);

        labelAction(edit, NEW);
        // NEW starts a fresh editor, which is built from that started intent.
        EditActivity blank = editor(shadowOf(edit).getNextStartedActivity());
        labelAction(blank, SAVE);
        waitFor(() -> "Saved".equals(toast()));
        List<String> names = new ArrayList<>();
        TemplateManager.getInstance().getTempContentModelListList().forEach(l -> l.forEach(m -> names.add(m.getName())));
        // The blank label gets a name without any input; it is read back from its model, so the
        // test does not depend on how it is made.
        assertTrue(names + " holds both", names.containsAll(Arrays.asList("Box", model(blank).getLabelName())));

        labelAction(edit, OPEN);
        // OPEN goes to the saved templates screen.
        assertEquals(TempActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheEditorAsksToSave() throws Exception {
        EditActivity discard = editor(new Intent().putExtra("labelName", "Draft"));
        discard.findViewById(R.id.back).performClick();
        // The back button asks before leaving.
        assertEquals("Save the current label?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // The negative button finishes without writing anything to entry zero.
        assertTrue(discard.isFinishing());
        assertEquals(0, entry(0).list().length);

        EditActivity keep = editor(new Intent().putExtra("labelName", "Kept"));
        keep.findViewById(R.id.back).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button saves and finishes, not at once, so finishing is polled for.
        waitFor(keep::isFinishing);
        assertEquals(1, entry(0).list().length);
    }

    // ---- 4. saved templates ----

    @Test
    public void savedTemplatesOpenDeleteAndShare() throws Exception {
        // First in entry zero and Other in entry one, so the two show up under different tabs.
        File first = label(entry(0), "First", 2_000_000L);
        File other = label(entry(1), "Other", 1_000_000L);
        TemplateManager.getInstance().updateTemp();
        TempActivity temp = temp();
        // The pager starts on page zero, the saved page.
        assertEquals("opens on the saved page", 0, ((ViewPager) temp.findViewById(R.id.view_pager)).getCurrentItem());
        View saved = savedPage(temp);
        RecyclerView tabs = saved.findViewById(R.id.rv_category);
        RecyclerView list = saved.findViewById(R.id.rv_content);
        // One tab per entry, ten in all after the set-up.
        assertEquals(10, tabs.getAdapter().getItemCount());
        assertEquals("Entry Zero", text(row(tabs, 0), R.id.tv));

        // Picking tab one lists only entry one's labels.
        row(tabs, 1).performClick();
        idle();
        assertEquals(Arrays.asList("(Other) 40\u00d720"), texts(list, R.id.tv_label_name));
        row(list, 0).performClick();
        assertEquals(other.getAbsolutePath(), shadowOf(temp).getNextStartedActivity().getStringExtra("filePath"));

        // Share starts a chooser that wraps an ACTION_SEND intent of type text/xml.
        row(list, 0).findViewById(R.id.rl_share).performClick();
        Intent chooser = shadowOf(temp).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/xml", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] shared = IOUtils.toByteArray(temp.getContentResolver().openInputStream(uri));
        // The shared stream is the label file encoded as Base64, not the raw file.
        assertArrayEquals(FileUtils.readFileToByteArray(other), Base64.decode(shared, Base64.DEFAULT));

        row(tabs, 0).performClick();
        idle();
        // Back on tab zero, a long press asks to delete First, and the positive button removes it.
        longPress(row(list, 0));
        assertNull("a long press does not open the label", shadowOf(temp).getNextStartedActivity());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(new ArrayList<String>(), texts(list, R.id.tv_label_name));
    }

    // ---- 5. imports ----

    @Test
    public void sharedLabelFileOpensInTheEditor() throws Exception {
        // The share file holds the label's bytes Base64 encoded, the form sharing produces.
        File label = label(outside.newFolder(), "Shared", 1_000_000L);
        File shareFile = outside.newFile("Shared.xml");
        FileUtils.writeByteArrayToFile(shareFile, Base64.encode(FileUtils.readFileToByteArray(label), Base64.DEFAULT));

        // An ACTION_VIEW intent with a file Uri is imported and opened in the editor.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(shareFile));
        assertEquals("Shared", model(editor(imported(view))).getLabelName());

        // A copy in the cache folder gives a content Uri, sent the ACTION_SEND way inside
        // ClipData.
        File inApp = new File(Path.cachePath, "Sent.xml");
        FileUtils.copyFile(shareFile, inApp);
        Uri content = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.draterel.leiden.fileprovider", inApp);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/xml");
        send.setClipData(ClipData.newRawUri(null, content));
        assertEquals("Shared", model(editor(imported(send))).getLabelName());
    }

    @Test
    public void excelFileIsCopiedInAndOfferedInTheEditorsTableList() throws Exception {
        File book = outside.newFile("stock.xlsx");
        // A workbook with one sheet whose first cell holds the header "code".
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(book)) {
            workbook.createSheet("s").createRow(0).createCell(0).setCellValue("code");
            workbook.write(out);
        }
        Activity handler = Robolectric.buildActivity(XlsHandleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
        // The handler copies the book into the excel folder and shows a toast.
        assertEquals("Spreadsheet imported", toast());
        assertTrue(new File(Path.excelPath, "stock.xlsx").exists());
        // The looper is moved on two seconds so timed posts run before the started editor is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EditActivity edit = editor(shadowOf(handler).getNextStartedActivity());

        edit.findViewById(R.id.rl_edit_att).performClick(); // the label's own settings
        ArrayList<View> found = new ArrayList<>();
        // The label's settings panel is searched for its button by text.
        model(edit).getArrView().findViewsWithText(found, "Select spreadsheet", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The table list is started for a result.
        Intent open = shadowOf(edit).getNextStartedActivityForResult().intent;
        XlsListShowActivity tables = Robolectric.buildActivity(XlsListShowActivity.class, open).setup().get();
        RecyclerView list = tables.findViewById(R.id.rv_xls_list);
        assertEquals(Arrays.asList("stock.xlsx"), texts(list, R.id.tv_xls_list_name));
        longPress(row(list, 0).findViewById(R.id.root));
        assertFalse("a long press does not pick the file", tables.isFinishing());
        row(list, 0).findViewById(R.id.root).performClick();
        // Activities built apart do not pass results, so the list's result is handed to the editor
        // by hand.
        shadowOf(edit).receiveResult(open, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
        // The chosen book is read in the background; its model appears later.
        waitFor(() -> model(edit).getXlsModel() != null);
        assertEquals(Arrays.asList("code"), model(edit).getXlsModel().getColumnNames());
    }

    // ---- 6. settings ----

    @Test
    public void languageSwitchChangesTextsAndEntryNames() {
        // English is the starting language.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("English", ((TextView) set.findViewById(R.id.tv_language_select)).getText().toString());
        // Cancel on the confirmation closes it and keeps the language.
        set.findViewById(R.id.ll_language_select).performClick();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
        // The negative button closes the confirmation, starts nothing and leaves the label text
        // English.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(set).getNextStartedActivity());
        assertEquals("English", ((TextView) set.findViewById(R.id.tv_language_select)).getText().toString());

        set.findViewById(R.id.ll_language_select).performClick();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
        // The positive button restarts at the main screen.
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        Intent restart = shadowOf(set).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // After the restart, both screen texts and entry names are Chinese.
        assertEquals("新建", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("条目 零", TemplateManager.getInstance().getTemplateLocalModels().get(0).getName());
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The settings screen reads back the stored choice.
        assertEquals("中文", ((TextView) again.findViewById(R.id.tv_language_select)).getText().toString());
    }

    @Test
    public void settingsOpenThePolicyTextAndShowTheVersion() throws Exception {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The version text shown is 1.0.
        assertEquals("1.0", ((TextView) set.findViewById(R.id.tv_current_version)).getText().toString());
        set.findViewById(R.id.ll_privacy_policy).performClick();
        AgreementActivity policy = Robolectric.buildActivity(AgreementActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals("Privacy Policy", ((TextView) policy.findViewById(R.id.tv_title)).getText().toString());
        // The policy screen shows the asset text unchanged.
        assertEquals(IOUtils.toString(policy.getAssets().open("privacy_policy.txt"), StandardCharsets.UTF_8),
                ((TextView) policy.findViewById(R.id.tv_content)).getText().toString());
        set.findViewById(R.id.ll_user_agreement).performClick();
        // The user agreement is opened by passing its asset name as contentPath.
        assertEquals("user_agreement.txt", shadowOf(set).getNextStartedActivity().getStringExtra("contentPath"));
    }

    // ---- shared helpers ----

    /**
     * A new process with storage granted: Robolectric keeps static fields between tests, so the
     * once-per-process folder set-up is let run again for this test's app folder.
     */
    static void startWithStorage() throws Exception {
        // Storage permission is granted, the settings store is cleared, and isOkAgree is set to
        // true before the folders are made.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SPUtils.getInstance().clear();
        SPUtils.getInstance().put("isOkAgree", true);
        // isInitFile is set back to false by reflection so initFile runs again instead of
        // returning at once.
        Field once = Path.class.getDeclaredField("isInitFile");
        once.setAccessible(true);
        once.set(null, false);
        Path.initFile();
        // FileProvider keeps the folders it may hand out, read from the first test's app.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The folder of the i-th entry in the current list; fewer entries than i+1 throws.
     */
    static File entry(int i) {
        return new File(TemplateManager.getInstance().getTemplateLocalModels().get(i).getFilePath());
    }

    /** A 40 x 20 label file as the editor writes it, with no elements. */
    static File label(File folder, String name, long time) throws Exception {
        // Width 40, height 20, the given name, an 8 x 4 blank bitmap encoded by ImageUtils, and an
        // empty element list.
        JSONObject json = new JSONObject().put("wMM", 40).put("hMM", 20).put("labelName", name)
                .put("bitmap", ImageUtils.bitmap2String(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)))
                .put("leidenControllers", new org.json.JSONArray());
        // The file is named by the lowercased label name with no extension; a label of the same
        // name in that folder is overwritten.
        File file = new File(folder, name.toLowerCase());
        FileUtils.writeStringToFile(file, json.toString(), StandardCharsets.UTF_8);
        // The modification time is set after writing, since writing would reset it; the lists sort
        // by it.
        file.setLastModified(time);
        return file;
    }

    static EditActivity editor(Intent intent) {
        // The class is set here, so any intent, started or built by hand, opens the editor.
        intent.setClass(RuntimeEnvironment.getApplication(), EditActivity.class);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        return edit;
    }

    static LeidenLabelModel model(EditActivity edit) {
        // The model lives in the label view, not the activity.
        return ((LeidenLabelView) edit.findViewById(R.id.llv_content)).getLeidenLabelModel();
    }

    /**
     * Page zero of the editor's pager holds the label actions, picked by the position constants
     * above.
     */
    static void labelAction(EditActivity edit, int position) {
        page(edit, 0, position);
    }

    /**
     * Page one holds the elements to install; positions 2, 5 and 6 are used as QR code, line and
     * frame.
     */
    static void install(EditActivity edit, int position) {
        page(edit, 1, position);
    }

    private static void page(EditActivity edit, int page, int position) {
        // The pager's child at that index is taken as the page's grid, so both pages must already
        // be attached.
        RecyclerView grid = (RecyclerView) ((ViewPager) edit.findViewById(R.id.vp_edit)).getChildAt(page);
        row(grid, position).performClick();
        idle();
    }

    static TempActivity temp() {
        TempActivity temp = Robolectric.buildActivity(TempActivity.class).setup().get();
        idle();
        return temp;
    }

    static View savedPage(TempActivity temp) {
        // The first fragment is the saved page.
        return ((FragmentActivity) temp).getSupportFragmentManager().getFragments().get(0).getView();
    }

    static RecyclerView savedList(TempActivity temp) {
        return savedPage(temp).findViewById(R.id.rv_content);
    }

    /** The screen a label import opens, after its toast. */
    static Intent imported(Intent intent) {
        // The success toast is checked before the next screen is read.
        Activity handler = Robolectric.buildActivity(TemplateHandleActivity.class, intent).setup().get();
        assertEquals("Template imported", toast());
        return shadowOf(handler).getNextStartedActivity();
    }

    static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 1080 x 4000 so view holders exist; a position with
        // no laid-out holder gives null and a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Each row is read through row, which lays the list out again.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger held down past the long-press time, then lifted. */
    static void longPress(View view) {
        // Down and up share one down time; the one second of looper time between them passes the
        // long-press timeout.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Only the latest dialog is clicked, then the looper is drained for its follow-up work.
     */
    static void clickDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        idle();
    }

    /** The text of the latest toast (the app's toasts carry their own view). */
    static String toast() {
        // Pending toasts are posted first; null comes back when there is no toast or its view has
        // no message text.
        idle();
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null ? null : toast.getView().findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Parses and reserialises, so key order comes from JSONObject on both sides being compared.
     */
    static String withoutPicture(String labelJson) throws Exception {
        JSONObject json = new JSONObject(labelJson);
        json.remove("bitmap");
        return json.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep plus 50 ms of looper time, about 5 s of real time,
        // then the condition is asserted.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}
