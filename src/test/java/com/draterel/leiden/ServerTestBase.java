package com.draterel.leiden;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.custom.view.LeidenLabelView;
import com.draterel.leiden.manager.LogoManager;
import com.draterel.leiden.manager.NetTempManager;
import com.draterel.leiden.utils.Cons;
import com.draterel.leiden.utils.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts the stand-in server on a free port with a copy of its data folder, points the app at it,
 * and gives the app its storage and camera permissions and its folders, as after a first start.
 */
public abstract class ServerTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected File data;
    protected File serverLog;
    private Process server;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("data");
        copy(Paths.get("stubs/server/data"), data.toPath());
        serverLog = folder.newFile("server.log");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("java", "stubs/server/ServerStandIn.java", String.valueOf(port), data.getPath())
                .redirectErrorStream(true).redirectOutput(serverLog).start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !server.isAlive()) {
                    throw new AssertionError("stand-in server did not start: " + log());
                }
                Thread.sleep(100);
            }
        }
        Cons.base_url = "http://127.0.0.1:" + port;
        Cons.isShowUpload = false;

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SPUtils.getInstance().put("isOkAgree", true);
        SPUtils.getInstance().put("languageId", 0);
        // Robolectric keeps static fields between tests, while each test has new app folders.
        setStatic(Path.class, "isInitFile", false);
        Path.initFile();
        setStatic(NetTempManager.class, "instance", null);
        setStatic(LogoManager.class, "instances", null);
    }

    @After
    public void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
        // SPUtils keeps its preferences (the language chosen above) in a static map across tests.
        SPUtils.getInstance().clear();
    }

    protected static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The editor on a new label, opened from the main screen's "new label" panel. */
    protected static EditActivity newLabel(MainActivity main) {
        main.findViewById(R.id.ll_new_label).performClick();
        ((EditText) main.findViewById(R.id.et_label_name)).setText("label");
        ((EditText) main.findViewById(R.id.et_label_w)).setText("50");
        ((EditText) main.findViewById(R.id.et_label_h)).setText("30");
        main.findViewById(R.id.tv_commit).performClick();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        return edit;
    }

    /** The label's elements, as the editor saves them. */
    protected static JSONArray elements(EditActivity edit) throws JSONException {
        LeidenLabelView label = edit.findViewById(R.id.llv_content);
        return new JSONObject(label.getLeidenLabelModel().save(label)).getJSONArray("leidenControllers");
    }

    /** What the stand-in printed: one line per request. */
    protected String log() {
        try {
            return new String(Files.readAllBytes(serverLog.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs posted main-thread work until done, while worker threads and the server do theirs. */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The latest toast's text (the app's toasts carry their text in a view of their own). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = toast.getView().findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** The shown view whose text is text, or null. */
    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a user does: on the first clickable view that holds it. */
    protected static void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void copy(java.nio.file.Path from, java.nio.file.Path to) throws IOException {
        try (Stream<java.nio.file.Path> files = Files.walk(from)) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }
}
