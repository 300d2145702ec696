package com.draterel.leiden;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.draterel.leiden.utils.Cons;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.manager.connect.MyBluetoothManager;
import com.velnetec.manager.connect.MyWifiManager;
import com.velnetec.model.MyDevice;
import com.velnetec.model.WifiDevice;
import com.velnetec.utils.ParameterUtil;
import com.velnetec.utils.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stub.printer.PrinterStandIn;

/** What the PrinterJobs*Test classes share: the app as a user has it, links to the stand-in printer, waiting. */
public final class PrinterJobs {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private PrinterJobs() {
    }

    /** The agreement accepted, no update server, the permissions allowed. */
    static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.getInstance().put("isOkAgree", true);
        ParameterUtil.setParameterModel = 1;
        Cons.base_url = "http://127.0.0.1:1";
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // No printer used before: the printer layer keeps its last one in the preferences of the
        // contexts its singletons got first (earlier tests').
        for (Object manager : new Object[]{DeviceManager.getInstance(app), MyBluetoothManager.getInstance(app), MyWifiManager.getInstance(app)}) {
            Context layer = ReflectionHelpers.getField(manager, "context");
            layer.getSharedPreferences("velnetec", Context.MODE_PRIVATE).edit().clear().commit();
        }
        // Nor a link that an earlier test left open.
        DeviceManager.getInstance(app).close();
        return app;
    }

    public static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** Joins a new RFCOMM socket to the stand-in (Robolectric gives every link that one socket until reset). */
    public static void join(BluetoothDevice device, PrinterStandIn printer) throws Exception {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        Thread link = new Thread(() -> {
            try {
                printer.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            } catch (Exception e) {
                // the link closed
            }
        });
        link.setDaemon(true);
        link.start();
    }

    static void connectBluetooth(PrinterStandIn printer) throws Exception {
        BluetoothDevice device = device("00:11:22:33:44:55", "LEDEN-01");
        join(device, printer);
        connect(new MyDevice(device));
    }

    static void connectWifi(PrinterStandIn printer) throws Exception {
        connect(new MyDevice(new WifiDevice("127.0.0.1", printer.listen(0))));
    }

    private static void connect(MyDevice device) {
        DeviceManager deviceManager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        deviceManager.connect(device);
        await(deviceManager::isConnect);
        idle();
    }

    /** Ends the screens the test opened (they hold listeners on the app's singletons), then the link. */
    static void close() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended
            }
        }
        OPENED.clear();
        DeviceManager deviceManager = DeviceManager.getInstance(RuntimeEnvironment.getApplication());
        deviceManager.stopSearch();
        deviceManager.close();
        idle();
        // Worker threads outlive the test: a read still polling (2 s apart at most) must see the
        // link closed before the next test opens another.
        Util.threadSleep(2500);
    }

    /** Starts the screen the activity opened last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        return launch(screen, intent);
    }

    /** Starts a screen; close() ends it. */
    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** The first view under root showing exactly this text. */
    public static View text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks an entry of the list dialog shown last. */
    static void choose(int index) {
        ListView list = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, index, index);
        idle();
    }

    /** Types into the input dialog shown last and confirms it. */
    static void input(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The message of the dialog showing last, or null. */
    static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Confirms the dialog shown last. */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the latest toast (the app's toasts carry their text in their own view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null ? null : find(toast.getView(), TextView.class);
        return text == null ? null : text.getText().toString();
    }

    /** Taps what shows this text under root (the view or the first clickable one holding it). */
    public static void tap(View root, String text) {
        View view = text(root, text);
        assertTrue("no " + text, view != null);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** A finger put down on the view and lifted at once (the editor's + and - buttons act on the touch). */
    public static void press(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The app's clock runs with the waiting, so its delayed posts come due too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
