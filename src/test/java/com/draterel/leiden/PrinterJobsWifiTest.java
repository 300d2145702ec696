/*
 * Shows and sets the printer's WiFi module through Settings. setUp does not connect. Instead, each
 * call to open links to the printer over Bluetooth, launches SetActivity and follows its WiFi row
 * to WifiShowActivity. The test reads the module's network and saves a joined network (STA) in
 * WifiSetActivity. It then reopens to see that network read back, and finally switches to the
 * module's own network (AP) under a new name.
 */
package com.draterel.leiden;

import static com.draterel.leiden.PrinterJobs.await;
import static com.draterel.leiden.PrinterJobs.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draterel.leiden.activity.SetActivity;
import com.draterel.leiden.activity.WifiSetActivity;
import com.draterel.leiden.activity.WifiShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.printer.PrinterStandIn;

/** The printer's WiFi module, shown and set from Settings over the Bluetooth link to the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsWifiTest {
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
        PrinterJobs.close();
        printer.close();
    }

    @Test
    public void moduleShowsItsNetworkAndKeepsANewOne() throws Exception {
        WifiShowActivity show = open();
        // The text fills in after the printer answers, and the port line comes last, so the test
        // waits for it.
        await(() -> shown(show).contains("port:9100"));
        assertEquals("wifi name:PRINTER-AP\r\nwifi password:12345678\r\nip:192.168.1.1\r\nport:9100", shown(show));

        // A network for the module to join (STA).
        show.findViewById(R.id.tv_wifi_config).performClick();
        WifiSetActivity set = next(show, WifiSetActivity.class);
        assertEquals("PRINTER-AP", ((EditText) set.findViewById(R.id.et_wifi_name)).getText().toString());
        // The set screen opens with the current values, and AP is checked because the module
        // starts on its own network.
        assertTrue(((CheckBox) set.findViewById(R.id.cb_ap_model)).isChecked());
        ((EditText) set.findViewById(R.id.et_wifi_name)).setText("Home");
        ((EditText) set.findViewById(R.id.et_wifi_password)).setText("secret");
        ((CheckBox) set.findViewById(R.id.cb_ap_model)).setChecked(false);
        set.findViewById(R.id.tv_wifi_confirm).performClick();
        // Confirm closes the set screen after the save, so waiting on isFinishing means the save
        // has been answered.
        await(set::isFinishing);
        assertEquals(app.getString(R.string.please_input_wifi_set_success), PrinterJobs.toast());
        // Reopening goes over a new link, so the text shown comes from a fresh read.
        WifiShowActivity again = open();
        await(() -> shown(again).contains("port:"));
        assertEquals("wifi name:Home\r\nwifi password:secret\r\nip:127.0.0.1\r\nport:9100", shown(again));

        // Back to the module's own network (AP), under a new name.
        again.findViewById(R.id.tv_wifi_config).performClick();
        set = next(again, WifiSetActivity.class);
        ((EditText) set.findViewById(R.id.et_wifi_name)).setText("Shop");
        ((EditText) set.findViewById(R.id.et_wifi_password)).setText("87654321");
        ((CheckBox) set.findViewById(R.id.cb_ap_model)).setChecked(true);
        set.findViewById(R.id.tv_wifi_confirm).performClick();
        await(set::isFinishing);
        WifiShowActivity last = open();
        await(() -> shown(last).contains("port:"));
        assertEquals("wifi name:Shop\r\nwifi password:87654321\r\nip:192.168.1.1\r\nport:9100", shown(last));
    }

    /** Settings → WiFi, over a new Bluetooth link. */
    private WifiShowActivity open() throws Exception {
        PrinterJobs.connectBluetooth(printer);
        SetActivity settings = PrinterJobs.launch(SetActivity.class, null);
        settings.findViewById(R.id.ll_wifi_set).performClick();
        return next(settings, WifiShowActivity.class);
    }

    private static String shown(WifiShowActivity show) {
        // The module's settings, one "key:value" per line, joined by CRLF.
        return ((TextView) show.findViewById(R.id.tv_content)).getText().toString();
    }
}
