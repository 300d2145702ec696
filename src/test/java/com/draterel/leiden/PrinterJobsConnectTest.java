package com.draterel.leiden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.draterel.leiden.activity.DeviceActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.utils.Cons;
import com.draterel.leiden.utils.Path;
import com.velnetec.manager.connect.DeviceManager;

import org.apache.commons.io.FileUtils;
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
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stub.printer.PrinterStandIn;

/** Connecting a printer from the main screen, over Bluetooth and WiFi, with the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsConnectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        SPUtils.getInstance().put("isOkAgree", true);
        Cons.base_url = "http://127.0.0.1:1";
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        printer = new PrinterStandIn(folder.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        DeviceManager.getInstance(app).stopSearch();
        DeviceManager.getInstance(app).close();
        printer.close();
    }

    @Test
    public void bluetoothPrinterWithTheSavedPrefixConnectsAndDisconnects() throws Exception {
        FileUtils.write(new File(Path.bleBegin), "ACME", StandardCharsets.UTF_8);
        ReflectionHelpers.setStaticField(Path.class, "isInitFile", false);
        Path.initFile();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice acme = device(adapter, "00:11:22:33:44:55", "ACME-7");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                device(adapter, "66:77:88:99:AA:BB", "Phone"), acme, device(adapter, "66:77:88:99:AA:CC", "LEDEN-1"))));
        join(acme);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.tv_blue_name);
        name.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), opened.getComponent().getClassName());
        DeviceActivity deviceActivity = Robolectric.buildActivity(DeviceActivity.class, opened).setup().get();
        RecyclerView list = deviceActivity.findViewById(R.id.rv_device);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.getChildAt(0).performClick();
        await(() -> deviceActivity.isFinishing());
        assertEquals("ACME-7", name.getText().toString());

        name.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.connect_device), name.getText().toString());
        assertTrue(!DeviceManager.getInstance(app).isConnect());

        // At the next start the main screen reconnects the last printer (a new link to it).
        ShadowBluetoothDevice.reset();
        join(acme);
        TextView restarted = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_blue_name);
        await(() -> restarted.getText().toString().equals("ACME-7"));
    }

    @Test
    public void wifiPrinterConnectsByAddressAndReconnectsAtStart() throws Exception {
        int port = printer.listen(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_blue_name).performClick();
        DeviceActivity deviceActivity = Robolectric.buildActivity(DeviceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) deviceActivity.findViewById(R.id.et_ip)).setText("127.0.0.1");
        ((EditText) deviceActivity.findViewById(R.id.et_port)).setText(String.valueOf(port));
        deviceActivity.findViewById(R.id.tv_wifi_connect).performClick();
        await(deviceActivity::isFinishing);
        assertEquals("127.0.0.1", ((TextView) main.findViewById(R.id.tv_blue_name)).getText().toString());

        // The app closes; at the next start the main screen reconnects the last printer.
        main.finish();
        DeviceManager.getInstance(app).close();
        idle();
        TextView name = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tv_blue_name);
        await(() -> name.getText().toString().equals("127.0.0.1"));
    }

    /** Joins the printer device's RFCOMM socket to the stand-in. */
    private void join(BluetoothDevice device) throws Exception {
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

    private static BluetoothDevice device(BluetoothAdapter adapter, String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
