/*
 * Runs WelComeActivity as the launcher does, without ServerTestBase, and follows each screen it
 * leads to by building the next activity from the intent the previous one recorded. On a first
 * start it shows a three-page guide. The button on the last page brings up the agreement popup
 * after a delay; the popup's links open AgreementActivity with an asset text, and its agree button
 * requests storage access, closes the welcome screen and starts the main screen. A later start,
 * with isFirst false and isOkAgree true in SPUtils, shows the splash and moves on to MainActivity.
 */
package com.draterel.leiden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.draterel.leiden.activity.AgreementActivity;
import com.draterel.leiden.activity.MainActivity;
import com.draterel.leiden.activity.WelComeActivity;
import com.draterel.leiden.utils.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The app's start from its launcher: the first start's guide and agreement, and a later start's splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Granted only after the agreement, so the main screen starts with storage access, as if the
     * user had allowed the request.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Runs before each test, so every test starts with empty preferences and with Path ready to
     * make its folders again, as on a new install.
     */
    @Before
    public void firstStart() throws Exception {
        // SPUtils keeps its preferences, and Path its once-per-process flag, in statics across tests.
        SPUtils.getInstance().clear();
        // With the flag cleared, the main screen's start makes the folders again in this test's
        // app storage, and the folder check below depends on that.
        Field isInitFile = Path.class.getDeclaredField("isInitFile");
        isInitFile.setAccessible(true);
        isInitFile.setBoolean(null, false);
    }

    @Test
    public void firstStartGuidesAgreesAndReachesTheMainScreen() {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        ViewPager guide = welcome.findViewById(R.id.vp_root);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // There are three guide pages, so index 2 below is the last page, the one that holds the
        // go-to-main button.
        assertEquals(3, guide.getAdapter().getCount());
        assertEquals(View.GONE, welcome.findViewById(R.id.ll_root).getVisibility());

        guide.setCurrentItem(2);
        welcome.findViewById(R.id.tv_go_to_main).performClick();
        PopupWindow popup = popupAfterDelay();
        popup.getContentView().findViewById(R.id.tv_agree).performClick();
        // The user allows the storage request that "agree" makes on the welcome screen, which has
        // closed by then: the main screen makes the label folders.
        assertTrue(shadowOf(welcome).getLastRequestedPermission().requestedPermissions.length > 0);
        assertTrue(welcome.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        // start builds whatever class the welcome screen's intent names, so the test follows the
        // app to its main screen.
        Activity main = start(shadowOf(welcome).getNextStartedActivity());
        // The label folder shows that the main screen made its folders using the storage access
        // granted above.
        assertTrue(new File(Path.localLabelPath).isDirectory());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_tips).getVisibility());
    }

    @Test
    public void agreementPopupOpensThePolicyAndTheAgreement() {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        ((ViewPager) welcome.findViewById(R.id.vp_root)).setCurrentItem(2);
        welcome.findViewById(R.id.tv_go_to_main).performClick();
        View popup = popupAfterDelay().getContentView();

        popup.findViewById(R.id.tv_privacy_policy).performClick();
        assertAgreement(shadowOf(welcome).getNextStartedActivity(), "privacy_policy.txt", R.string.privacy_policy);
        popup.findViewById(R.id.tv_user_agreement).performClick();
        assertAgreement(shadowOf(welcome).getNextStartedActivity(), "user_agreement.txt", R.string.user_agreement);
    }

    @Test
    public void laterStartShowsTheSplashThenTheMainScreen() {
        // These two preferences mark an earlier start whose agreement was accepted, so the splash
        // layout shows instead of the guide.
        SPUtils.getInstance().put("isFirst", false);
        SPUtils.getInstance().put("isOkAgree", true);
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_root).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.vp_root).getVisibility());

        // One second of looper time runs the splash's delayed move to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /**
     * Advances the main looper by 500 ms to run the popup's delayed show, then takes the
     * application's latest popup window and checks that it is showing.
     */
    private static PopupWindow popupAfterDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Builds and sets up the activity class named by the intent's component; a name with no
     * matching class fails the test.
     */
    private static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks one agreement link: contentPath must be the asset file name, and the activity it
     * opens must be an AgreementActivity titled with the given string resource and showing more
     * than 20 characters of text.
     */
    private static void assertAgreement(Intent intent, String asset, int title) {
        assertEquals(asset, intent.getStringExtra("contentPath"));
        Activity agreement = start(intent);
        assertTrue(agreement instanceof AgreementActivity);
        assertEquals(agreement.getString(title), ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) agreement.findViewById(R.id.tv_content)).getText().length() > 20);
    }
}
