/*
 * Opens LogoActivity from a new label's logo element and waits for the server's categories to fill
 * the list. The test then switches to the "标记" category and taps a logo twice. The screen
 * finishes, and the label ends with one image element whose picture was fetched from the server.
 */
package com.draterel.leiden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draterel.leiden.activity.EditActivity;
import com.draterel.leiden.activity.LogoActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The editor's logo element: the server's logos by category, a tap adds the picture. */
@RunWith(RobolectricTestRunner.class)
public class ServerLogoTest extends ServerTestBase {
    @Test
    public void tappedLogoBecomesAnElement() throws Exception {
        EditActivity edit = newLabel(main());
        tapText(edit.getWindow().getDecorView(), edit.getString(R.string.logo));
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        RecyclerView content = logo.findViewById(R.id.rv_content);
        waitUntil(() -> content.getChildCount() > 0);
        View root = logo.getWindow().getDecorView();
        // The first category's logos show before any tap.
        assertNotNull(findText(root, "形状"));
        assertNotNull(findText(root, "红色圆形"));
        // Switches the list to the "标记" category.
        tapText(root, "标记");
        // A second tap before the picture arrives adds nothing more.
        tapText(root, "绿色三角");
        tapText(root, "绿色三角");
        waitUntil(logo::isFinishing);

        JSONArray elements = elements(edit);
        // One element despite the two taps.
        assertEquals(1, elements.length());
        assertEquals("LeidenImageController", elements.getJSONObject(0).getString("controllerName"));
        // The picture is fetched under the category's and the logo's "Chinese|English" names.
        assertTrue(log().contains("GET /sys/common/static/logos/标记|Marks/绿色三角|Green triangle.png"));
    }
}
