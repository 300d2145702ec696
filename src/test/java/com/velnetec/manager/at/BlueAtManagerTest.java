package com.velnetec.manager.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.draterel.leiden.PrinterJobs;
import com.velnetec.interfaces.ScanDeviceCallBack;
import com.velnetec.manager.connect.DeviceManager;
import com.velnetec.model.MyDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.printer.PrinterStandIn;

/** The printer's WiFi module, read and set over a Bluetooth link to the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class BlueAtManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wifiModuleReadAndSetOverBluetooth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printerDevice = PrinterJobs.device("00:11:22:33:44:55", "LEDEN-01");
        BluetoothDevice phone = PrinterJobs.device("66:77:88:99:AA:BB", "Phone");
        // Bonds a printer and a phone; the search below is expected to report only the printer.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(printerDevice, phone)));
        PrinterStandIn printer = new PrinterStandIn(folder.getRoot());
        PrinterJobs.join(printerDevice, printer);

        DeviceManager deviceManager = DeviceManager.getInstance(app);
        List<MyDevice> found = new ArrayList<>();
        deviceManager.setScanDeviceCallBack(new ScanDeviceCallBack() {
            @Override
            public void beginScan() {
            }

            @Override
            public void scanDevice(MyDevice device) {
                found.add(device);
            }

            @Override
            public void stopScan() {
            }
        });
        assertEquals(1, deviceManager.beginSearch());
        deviceManager.stopSearch();
        // found is checked right after stopSearch with no await, so the printer must already have
        // been reported by then.
        assertEquals(1, found.size());
        assertEquals("00:11:22:33:44:55", found.get(0).getMac());

        BlueAtManager atManager = BlueAtManager.getInstance(app);
        deviceManager.connect(found.get(0));
        await(deviceManager::isConnect);
        // Runs whatever the connection posted to the main looper before the first read.
        shadowOf(Looper.getMainLooper()).idle();

        AtModel before = read(atManager);
        assertTrue(before.isAp());
        assertEquals("PRINTER-AP", before.getSsid());

        assertEquals("ok", write(atManager, "Home", false));

        AtModel after = read(atManager);
        assertTrue(after.isSta());
        assertEquals("Home", after.getSsid());
        assertEquals("secret", after.getPassword());
        assertEquals("127.0.0.1", after.getLocalIp());

        // The module refuses a network name over 32 characters, with the role already STA and
        // after a switch to AP alike.
        String tooLong = "Home-network-on-the-second-floor-2";
        assertEquals("set wifi fail", write(atManager, tooLong, false));
        assertEquals("set wifi fail", write(atManager, tooLong, true));

        // The link drops while the module is read (now AP): the read still ends.
        AtomicReference<Object> dropped = start(atManager);
        await(() -> atManager.getAtModel() != null && atManager.getAtModel().isAp());
        deviceManager.close();
        await(() -> dropped.get() != null);
    }

    /**
     * Returns the message the manager passes to error, such as "set wifi fail", or "ok" on
     * success.
     */
    private static String write(BlueAtManager atManager, String name, boolean ap) {
        AtomicReference<String> set = new AtomicReference<>();
        atManager.writerAtModel(name, "secret", ap, new BlueAtManager.WifiSetCallBack() {
            @Override
            public void error(int error, String msg) {
                set.set(msg);
            }

            @Override
            public void success() {
                set.set("ok");
            }
        });
        await(() -> set.get() != null);
        return set.get();
    }

    private static AtModel read(BlueAtManager atManager) {
        AtomicReference<Object> result = start(atManager);
        await(() -> result.get() != null);
        // Fails with the error message when the read ended in error instead of a model.
        assertTrue(String.valueOf(result.get()), result.get() instanceof AtModel);
        return (AtModel) result.get();
    }

    private static AtomicReference<Object> start(BlueAtManager atManager) {
        // Stays null until one of the callbacks runs; error stores a String and atModel stores the
        // model, so callers tell them apart with instanceof.
        AtomicReference<Object> result = new AtomicReference<>();
        atManager.readAtModel(new BlueAtManager.AtModelGetCallBack() {
            @Override
            public void error(int errorCode, String msg) {
                result.set(msg);
            }

            @Override
            public void atModel(AtModel atModel) {
                result.set(atModel);
            }
        });
        return result;
    }

    /**
     * The same polling as the print tests: the main looper is idled every 20 ms and the test fails
     * after 15 seconds.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
