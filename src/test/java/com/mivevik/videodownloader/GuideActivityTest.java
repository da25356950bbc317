package com.mivevik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.hw.avv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void appStartsOnTheHomeScreenWithTheDrawer() {
        GuideActivity home = Robolectric.setupActivity(GuideActivity.class);

        assertTrue(home.getApplication() instanceof MyApplication);
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        assertEquals(9, nav.getMenu().size());
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }
}
