/*
 * Starts the main activity through AppStart, which returns once the main pager has an adapter.
 * Checks that this pager is shown with exactly four pages and opens on the first.
 */
package com.teltenex.flashlight;

import androidx.viewpager.widget.ViewPager;

import com.doudoubird.whiteflashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {

    @Test
    public void launcherShowsItsPagerWithThePages() {
        MainActivity1 activity = AppStart.launch().get();
        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        assertTrue(pager.isShown());
        // Four is the page count the adapter reports after launch.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
