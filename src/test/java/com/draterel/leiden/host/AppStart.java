package com.draterel.leiden.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.draterel.leiden.PrinterJobs;
import com.draterel.leiden.R;
import com.draterel.leiden.activity.WelComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.printer.PrinterStandIn;

/**
 * The host's part of the README's start (not a test: surefire leaves it out of the test run): launches
 * WelComeActivity under Robolectric as the launcher icon would, plays the user's taps through the first
 * start, and writes a picture of each screen it reaches under target/screens. A Bluetooth printer whose
 * socket is joined to the stand-in printer is offered on the device screen; the WiFi printer is the
 * stand-in that the start script runs on 127.0.0.1 (port from -Dprinter.port). The screen has a phone's
 * density (xxhdpi), as the label's elements are drawn at screen resolution before they are scaled to dots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class AppStart {
    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        offerBluetoothPrinter();

        Activity welcome = Robolectric.buildActivity(WelComeActivity.class, launcherIntent()).setup().get();
        ViewPager guide = welcome.findViewById(R.id.vp_root);
        for (int page = 0; page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page, false);
            idle(300);
            snap(welcome.getWindow().getDecorView(), "welcome-guide-" + (page + 1));
        }
        welcome.findViewById(R.id.tv_go_to_main).performClick();
        idle(800);
        PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        snap(agreement.getContentView(), "agreement-popup");
        agreement.getContentView().findViewById(R.id.tv_agree).performClick();
        allowStorage();
        Activity main = follow(welcome, "main");

        main.findViewById(R.id.tv_blue_name).performClick();
        Activity device = follow(main, "device");
        ((EditText) device.findViewById(R.id.et_ip)).setText("127.0.0.1");
        ((EditText) device.findViewById(R.id.et_port)).setText(System.getProperty("printer.port", "9100"));
        device.findViewById(R.id.tv_wifi_connect).performClick();
        idle(3000);
        snap(main.getWindow().getDecorView(), "main-connected");

        main.findViewById(R.id.ll_new_label).performClick();
        idle(300);
        ((EditText) main.findViewById(R.id.et_label_name)).setText("Shelf");
        ((EditText) main.findViewById(R.id.et_label_w)).setText("50");
        ((EditText) main.findViewById(R.id.et_label_h)).setText("30");
        snap(main.getWindow().getDecorView(), "main-new-label");
        main.findViewById(R.id.tv_commit).performClick();
        Activity editor = follow(main, "editor");
        // Insert a QR code, move it 5 mm right and 3 mm down clear of the rectangle's border, insert the
        // rectangle, then print one copy on the WiFi printer.
        PrinterJobs.tap(editor.findViewById(R.id.vp_edit), editor.getString(R.string.qr));
        step(editor, R.string.left_margin, 5);
        step(editor, R.string.top_margin, 3);
        PrinterJobs.tap(editor.findViewById(R.id.vp_edit), editor.getString(R.string.rect));
        idle(500);
        snap(editor.getWindow().getDecorView(), "editor-elements");
        editor.findViewById(R.id.iv_edit_printf).performClick();
        idle(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5000);
        System.out.println("print: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        editor.finish();

        main.findViewById(R.id.ll_label_temp).performClick();
        follow(main, "templates");
        main.findViewById(R.id.ll_banner_printf).performClick();
        follow(main, "banner");
        main.findViewById(R.id.iv_set).performClick();
        follow(main, "settings");
        System.out.println("screens written to " + screens.getAbsolutePath());
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelComeActivity.class.getName());
    }

    /** The user's "allow" on the system's storage request (the welcome screen that asked has closed). */
    private static void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the screen that {@code from} opened, as the system would, and pictures it. */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity from, String name) throws Exception {
        idle(1500);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        idle(1500);
        snap(next.getWindow().getDecorView(), name);
        return next;
    }

    /** A printer named with the app's prefix whose RFCOMM socket reaches the stand-in printer. */
    private static void offerBluetoothPrinter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = PrinterJobs.device("00:11:22:33:44:55", "LEDEN-01");
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(printer));
        PrinterJobs.join(printer, new PrinterStandIn(new File("target/printed-bluetooth")));
    }

    /** Presses the + of an attribute row of the selected element {@code times} times. */
    private static void step(Activity editor, int title, int times) {
        View row = (View) PrinterJobs.text(editor.findViewById(R.id.vp_edit), editor.getString(title)).getParent();
        for (int i = 0; i < times; i++) {
            PrinterJobs.press(row.findViewById(R.id.lpttv_add));
        }
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void snap(View view, String name) throws Exception {
        if (view.getWidth() == 0) {
            DisplayMetrics screen = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, screen.widthPixels, screen.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
