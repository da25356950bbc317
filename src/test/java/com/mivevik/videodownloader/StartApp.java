package com.mivevik.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.TextView;

import com.hw.avv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device would, with Robolectric as its host (README's start command; kept out
 * of the test run): MyApplication from the manifest, then the launcher GuideActivity. Prints what
 * the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        GuideActivity home = Robolectric.setupActivity(GuideActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) home.findViewById(R.id.toolbar_title);
        System.out.println("Application: " + home.getApplication().getClass().getName());
        System.out.println("Toolbar: " + title.getText());
        System.out.println("Home: " + ((TextView) home.findViewById(R.id.guide_text)).getText());
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        System.out.println("Side drawer open: " + drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  drawer item: " + menu.getItem(i).getTitle());
        }
    }
}
