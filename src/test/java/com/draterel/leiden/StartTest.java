package com.draterel.leiden;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.draterel.leiden.activity.WelComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts: on the first start the welcome screen shows its three-page guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsGuide() {
        WelComeActivity activity = Robolectric.buildActivity(WelComeActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.vp_root);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_root).getVisibility());
    }
}
