/*
 * Drives the printer parameter screen against a PrinterStandIn reached over WiFi. setUp starts the
 * app through PrinterJobs, makes the printer in a fresh temporary folder and connects to it.
 * tearDown closes both. The test seeds values by handing a SETDEF line straight to the printer's
 * serve, opens ParameterSetActivity from Settings and waits until the rows show those values. It
 * then changes the density, speed and mode rows, waiting after each change for the value the
 * screen reads back.
 */
package com.draterel.leiden;

import static com.draterel.leiden.PrinterJobs.await;
import static com.draterel.leiden.PrinterJobs.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.ParameterSetActivity;
import com.draterel.leiden.activity.SetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stub.printer.PrinterStandIn;

/** The printer's parameters, read, changed and set back to the defaults from Settings, with the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterJobsParameterTest {
    /**
     * Each test gets its own empty folder for the printer, and JUnit removes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        app = PrinterJobs.start();
        // The printer has to exist before connectWifi, which takes it as its argument.
        printer = new PrinterStandIn(folder.newFolder());
        PrinterJobs.connectWifi(printer);
    }

    @After
    public void tearDown() throws Exception {
        PrinterJobs.close();
        printer.close();
    }

    @Test
    public void rowsShowThePrintersValuesAndEachChangeIsReadBack() throws Exception {
        // Set on the printer itself beforehand.
        printer.serve(new ByteArrayInputStream("SETDEF SPEED=1,DENSITY=12,MODE=4,CUTNUM=3\r\n".getBytes()), new ByteArrayOutputStream());
        // The editor's settings button opens the screen too.
        EditActivity edit = PrinterJobs.launch(EditActivity.class, null);
        // Only the intent that the editor's settings button asks for is checked; that activity is
        // never built, so the rest of the test goes in through SetActivity.
        edit.findViewById(R.id.iv_set).performClick();
        assertEquals(ParameterSetActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        SetActivity settings = PrinterJobs.launch(SetActivity.class, null);
        settings.findViewById(R.id.ll_parameter_set).performClick();
        ParameterSetActivity screen = next(settings, ParameterSetActivity.class);
        View speed = screen.findViewById(R.id.psv_printf_speed);
        View potency = screen.findViewById(R.id.psv_printf_potency);
        View mode = screen.findViewById(R.id.psv_printf_printf_model);
        View cuts = screen.findViewById(R.id.psv_printf_cut_number);
        // The rows fill in only after the screen has asked the printer, so the test waits on one
        // row before reading the others synchronously.
        await(() -> shown(cuts).equals("3"));
        // From the seed: SPEED=1 shows as height_speed, DENSITY=12 as "12" and MODE=4 as cutter.
        assertEquals(app.getString(R.string.height_speed), shown(speed));
        assertEquals("12", shown(potency));
        assertEquals(app.getString(R.string.cutter), shown(mode));
        // The cut-count row is visible in cutter mode; once the mode is back to standard it is
        // GONE.
        assertEquals(View.VISIBLE, cuts.getVisibility());
        screen.findViewById(R.id.psv_printf_top_deviation).performClick();
        // An empty answer in the top-deviation editor returns false, and the dialog stays up, so
        // it is dismissed by hand.
        assertFalse("an empty value is refused", EditorScreen.answer(""));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A step, a choice from the list and "default", each sent and read back from the printer.
        potency.findViewById(R.id.rl_add).performClick();
        // rl_add steps the density by one, from 12 to 13, and the toast confirms the set.
        await(() -> shown(potency).equals("13"));
        assertEquals(app.getString(R.string.set_data_success), PrinterJobs.toast());
        speed.performClick();
        // Picks the second entry of the speed list, which reads back as standard.
        PrinterJobs.choose(1);
        await(() -> shown(speed).equals(app.getString(R.string.standard)));
        mode.findViewById(R.id.tv_default).performClick();
        await(() -> shown(mode).equals(app.getString(R.string.standard)));
        // The mode row's default is standard, so the cut-count row goes hidden.
        assertEquals(View.GONE, cuts.getVisibility());
        // The density set earlier is unchanged by the later speed and mode changes.
        assertEquals("13", shown(potency));
    }

    /**
     * Reads the value text that a parameter row shows in its tv_content.
     */
    private static String shown(View row) {
        return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }
}
