/*
 * Robolectric tests for the storage rules behind the label lists. They check that ten entry
 * folders are made on first start and made again when the entry file is empty or holds no entries,
 * and that labels in the public folder of an earlier layout are copied in. They also check that
 * files without a label name are skipped, that a label file round-trips through the editor, and
 * how a plain or missing import file is handled. Each test begins with startWithStorage, shared
 * with the other helpers from LabelsOnDeviceTest, which lets the once-per-process folder set-up
 * run again before the test.
 */
package com.draterel.leiden;

import static com.draterel.leiden.LabelsOnDeviceTest.editor;
import static com.draterel.leiden.LabelsOnDeviceTest.entry;
import static com.draterel.leiden.LabelsOnDeviceTest.imported;
import static com.draterel.leiden.LabelsOnDeviceTest.install;
import static com.draterel.leiden.LabelsOnDeviceTest.label;
import static com.draterel.leiden.LabelsOnDeviceTest.model;
import static com.draterel.leiden.LabelsOnDeviceTest.startWithStorage;
import static com.draterel.leiden.LabelsOnDeviceTest.toast;
import static com.draterel.leiden.LabelsOnDeviceTest.withoutPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.TimeUtils;

import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.TemplateHandleActivity;
import com.draterel.leiden.controller.model.LeidenLabelModel;
import com.draterel.leiden.manager.TemplateManager;
import com.draterel.leiden.model.SaveTempContentModel;
import com.draterel.leiden.utils.Path;
import com.log.module.LogManager;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

/** The rules under labels on the device: entry folders, the label file, the share file. */
@RunWith(RobolectricTestRunner.class)
public class LabelsOnDeviceRulesTest {
    /**
     * Stands for storage outside the app's own folders: an entry folder, a saved label file, and
     * an import path that never exists.
     */
    @Rule
    public TemporaryFolder outside = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        startWithStorage();
    }

    @Test
    public void firstStartMakesTenEntryFoldersAndAnEmptyEntryFileIsFilledAgain() throws Exception {
        List<TemplateManager.TemplateModel> entries = TemplateManager.getInstance().getTemplateLocalModels();
        assertEquals(10, entries.size());
        assertEquals("Entry Nine", entries.get(9).getName());
        assertTrue(entry(9).isDirectory());
        // The first entry's folder is what getDefaultFilePath reports, so plain saves land in
        // entry zero.
        assertEquals(entries.get(0).getFilePath(), TemplateManager.getInstance().getDefaultFilePath());

        File entryFile = new File(Path.localLabelPath, "entry.json");
        // One entry with only a Chinese name, no nameEn, and a folder outside the app, written
        // over the entry file.
        FileUtils.writeStringToFile(entryFile, new JSONArray().put(new JSONObject().put("name", "货架")
                .put("filePath", outside.getRoot().getAbsolutePath())).toString(), StandardCharsets.UTF_8);
        // updateTemp re-reads the entry file into the same list object fetched before, so the
        // earlier reference now holds just this one entry.
        assertTrue(TemplateManager.getInstance().updateTemp());
        assertEquals("an entry without nameEn is named by its place", "Entry Zero", entries.get(0).getName());
        assertEquals(1, entries.size());

        // An empty entry file at start-up brings back the ten default entries.
        FileUtils.writeStringToFile(entryFile, "", StandardCharsets.UTF_8);
        startWithStorage();
        assertEquals(10, TemplateManager.getInstance().getTemplateLocalModels().size());
        // An entry file with no entries is filled again too.
        FileUtils.writeStringToFile(entryFile, "[]", StandardCharsets.UTF_8);
        startWithStorage();
        assertEquals(10, TemplateManager.getInstance().getTemplateLocalModels().size());
    }

    @Test
    public void labelsInThePublicFolderOfAnEarlierVersionAreCopiedIn() throws Exception {
        // The earlier layout kept labels under leiden/label/local/file0 in the public external
        // storage folder.
        File earlier = new File(Environment.getExternalStoragePublicDirectory(""), "leiden/label/local/file0");
        label(earlier, "Earlier", 1_000_000L);
        // Paths are computed again before startWithStorage runs the folder set-up that copies the
        // earlier label in.
        Path.initPath(RuntimeEnvironment.getApplication());
        startWithStorage();
        // The copied label shows up first in entry zero's list.
        assertEquals("Earlier", TemplateManager.getInstance().getTempContentModelListList().get(0).get(0).getName());
    }

    @Test
    public void unreadableOrNamelessFilesAreSkipped() throws Exception {
        // Three files in entry zero: a good label, a label whose labelName is removed, and a text
        // file that is not JSON.
        label(entry(0), "Kept", 1_000_000L);
        File nameless = label(entry(0), "Nameless", 2_000_000L);
        JSONObject json = new JSONObject(FileUtils.readFileToString(nameless, StandardCharsets.UTF_8));
        json.remove("labelName");
        FileUtils.writeStringToFile(nameless, json.toString(), StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(entry(0), "notes.txt"), "not a label", StandardCharsets.UTF_8);

        assertTrue(TemplateManager.getInstance().updateTemp());
        List<SaveTempContentModel> listed = TemplateManager.getInstance().getTempContentModelListList().get(0);
        // Only the good label is listed; the other two are dropped without failing updateTemp.
        assertEquals(1, listed.size());
        assertEquals("Kept", listed.get(0).getName());
    }

    @Test
    public void labelFileKeepsItsSettingsAndElementsAndNeedsAName() throws Exception {
        // A 60 x 30 label named Shelf, opened straight from intent extras.
        EditActivity edit = editor(new Intent().putExtra("labelName", "Shelf").putExtra("wMM", 60).putExtra("hMM", 30));
        LeidenLabelModel model = model(edit);
        // Each setting is moved off its starting value so the round trip shows it is written and
        // read back.
        model.changePower(2);
        model.changeMirrorModel(true);
        model.changeMirrorDeviationLengthMM(1.5f);
        model.changeMirrorDeviationDire(LeidenLabelModel.DIRE_ONE_HUNDRED_EIGHTY);
        model.changePrintfDire(LeidenLabelModel.DIRE_NINETY);
        model.changeSerialPrintfAfterBack(true);
        install(edit, 2); // a QR code
        install(edit, 6); // a frame
        model.setCurrentFileName("shelf");
        // save hands back the label as JSON text, which is written to a file outside the app by
        // hand.
        String saved = model.save(edit.findViewById(R.id.llv_content));
        assertEquals(2, new JSONObject(saved).getInt("power"));

        File file = new File(outside.getRoot(), "shelf");
        FileUtils.writeStringToFile(file, saved, StandardCharsets.UTF_8);
        EditActivity reopened = editor(new Intent().putExtra("filePath", file.getAbsolutePath()));
        // The bitmap entry is left out so only settings and elements are compared between the
        // saved and the reopened label.
        assertEquals(withoutPicture(saved), withoutPicture(model(reopened).save(reopened.findViewById(R.id.llv_content))));

        JSONObject nameless = new JSONObject(saved);
        nameless.remove("labelName");
        try {
            // initDataByFilePath takes the JSON text; with labelName gone it throws JSONException.
            new LeidenLabelModel(edit).initDataByFilePath(nameless.toString());
            fail("a label file without a name is refused");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void importTakesPlainLabelTextAsIsAndRefusesAMissingFile() throws Exception {
        // The label sits in the cache folder so the FileProvider authority can hand out a content
        // Uri for it.
        File plain = label(new File(Path.cachePath), "Plain", 1_000_000L);
        Uri content = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.draterel.leiden.fileprovider", plain);
        // The import writes its own copy and passes that path on; the copy matches the plain text
        // byte for byte, so text that is not Base64 is taken unchanged.
        String path = imported(new Intent(Intent.ACTION_VIEW, content)).getStringExtra("filePath");
        assertEquals(FileUtils.readFileToString(plain, StandardCharsets.UTF_8), FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8));

        // Before the storage set-up names the log folder, the log goes into the app's files folder.
        ReflectionHelpers.setStaticField(LogManager.class, "instance", null);
        // A file Uri to a file that was never created.
        Intent missing = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(outside.getRoot(), "gone.xml")));
        Activity handler = Robolectric.buildActivity(TemplateHandleActivity.class, missing).setup().get();
        assertEquals("Could not import the template", toast());
        // A failed import starts no screen.
        assertNull(shadowOf(handler).getNextStartedActivity());
        // The log file is named by today's date as yyyy-MM-dd plus .txt and holds the missing
        // file's name.
        File log = new File(handler.getFilesDir(), TimeUtils.date2String(new Date(), "yyyy-MM-dd") + ".txt");
        assertTrue(FileUtils.readFileToString(log, StandardCharsets.UTF_8).contains("gone.xml"));
    }
}
