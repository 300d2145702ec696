/*
 * Connects a printer through the device screen opened from the main screen, once by Bluetooth
 * among the bonded devices and once by a typed IP and port. Each test checks the name the main
 * screen shows. Each test also starts a new main screen and waits for it to reconnect the last
 * printer, which relies on what the earlier connect saved. Bluetooth links come from
 * PrinterJobs.join, and WiFi links come from PrinterStandIn.listen.
 */
package com.draterel.leiden;

import static com.draterel.leiden.PrinterJobs.await;
import static com.draterel.leiden.PrinterJobs.device;
import static com.draterel.leiden.PrinterJobs.idle;
import static com.draterel.leiden.PrinterJobs.join;
import static com.draterel.leiden.PrinterJobs.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.activity.DeviceActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.utils.Path;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.manager.connect.MyBluetoothManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import stub.printer.PrinterStandIn;

/** Connecting a printer from the main screen, over Bluetooth and WiFi, with the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsConnectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        app = PrinterJobs.start();
        printer = new PrinterStandIn(folder.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        // The Bluetooth test changes the name prefix in the singleton, which outlives the test.
        // The prefix is set back to LEDEN before closing.
        MyBluetoothManager.getInstance(app).setBleName("LEDEN");
        PrinterJobs.close();
        printer.close();
    }

    @Test
    public void bluetoothPrinterWithTheSavedPrefixConnectsDisconnectsAndReconnectsAtStart() throws Exception {
        // The prefix is read from the file at Path.bleNamePath. Clearing isInitFile makes initFile
        // read the file again, even though an earlier test already ran it.
        FileUtils.write(new File(Path.bleNamePath), "ACME", StandardCharsets.UTF_8);
        ReflectionHelpers.setStaticField(Path.class, "isInitFile", false);
        Path.initFile();
        BluetoothDevice acme = device("00:11:22:33:44:55", "ACME-7");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(
                device("66:77:88:99:AA:BB", "Phone"), acme, device("66:77:88:99:AA:CC", "LEDEN-1"))));
        join(acme, printer);

        MainActivity main = PrinterJobs.launch(MainActivity.class, null);
        TextView name = main.findViewById(R.id.tv_blue_name);
        name.performClick();
        DeviceActivity deviceActivity = next(main, DeviceActivity.class);
        RecyclerView list = deviceActivity.findViewById(R.id.rv_device);
        // Only ACME-7 is listed, because Phone and LEDEN-1 lack the saved ACME prefix.
        assertEquals(1, list.getAdapter().getItemCount());
        // The list makes its rows only once it is laid out.
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        await(deviceActivity::isFinishing);
        assertEquals("ACME-7", name.getText().toString());

        // Tapping the name while connected asks whether to disconnect, and ok confirms it.
        name.performClick();
        PrinterJobs.ok();
        assertEquals(app.getString(R.string.connect_device), name.getText().toString());
        assertFalse(DeviceManager.getInstance(app).isConnect());

        // At the next start the main screen reconnects the last printer.
        join(acme, printer);
        TextView restarted = PrinterJobs.launch(MainActivity.class, null).findViewById(R.id.tv_blue_name);
        await(() -> restarted.getText().toString().equals("ACME-7"));
    }

    @Test
    public void wifiPrinterConnectsByAddressAndReconnectsAtStart() throws Exception {
        // listen(0) returns the port the printer was given.
        int port = printer.listen(0);
        MainActivity main = PrinterJobs.launch(MainActivity.class, null);
        main.findViewById(R.id.tv_blue_name).performClick();
        DeviceActivity deviceActivity = next(main, DeviceActivity.class);
        ((EditText) deviceActivity.findViewById(R.id.et_ip)).setText("127.0.0.1");
        ((EditText) deviceActivity.findViewById(R.id.et_port)).setText(String.valueOf(port));
        deviceActivity.findViewById(R.id.tv_wifi_connect).performClick();
        await(deviceActivity::isFinishing);
        assertEquals("127.0.0.1", ((TextView) main.findViewById(R.id.tv_blue_name)).getText().toString());

        // The app closes; at the next start the main screen reconnects the last printer.
        main.finish();
        // The link is closed as well, so the new main screen has to connect from the saved
        // address.
        DeviceManager.getInstance(app).close();
        idle();
        TextView name = PrinterJobs.launch(MainActivity.class, null).findViewById(R.id.tv_blue_name);
        await(() -> name.getText().toString().equals("127.0.0.1"));

        // The printer stops answering ping (its address now names no interface): the link is
        // closed, and again after the user reconnects.
        for (int i = 0; i < 2; i++) {
            // Setting the current device's ip to a scoped IPv6 address with no such interface
            // makes the printer unreachable, and the name goes back to the connect_device text.
            // autoConnect then brings back 127.0.0.1. The loop runs twice to check that the drop
            // is still noticed after a reconnect.
            ReflectionHelpers.setField(DeviceManager.getInstance(app).getCurrentDevice().getWifiDevice(), "ip", "::1%none");
            await(() -> name.getText().toString().equals(app.getString(R.string.connect_device)));
            DeviceManager.getInstance(app).autoConnect();
            await(() -> name.getText().toString().equals("127.0.0.1"));
        }
    }
}
