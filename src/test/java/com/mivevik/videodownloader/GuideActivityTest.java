/*
 * Checks the home screen activity under Robolectric: the drawer on first launch, the stored
 * language applied at application start, a two-step prompt shown on one particular opening, the
 * back-press exit window and drawer navigation. The number of openings is kept in default shared
 * preferences under "openCount", and each setup of the activity counts itself in. Tests that set
 * the activity up twice rely on the first setup having changed that stored state. openedFor seeds
 * the counter so that the next setup is the opening a test needs.
 */
package com.mivevik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;

import com.hw.avv.R;
import com.mivevik.vda.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /**
     * Stores time - 1 because creating the activity adds one. For example, openedFor(8) writes 7,
     * so the setup that follows is the eighth opening.
     */
    static GuideActivity openedFor(int time) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the count is in place before the activity reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("openCount", time - 1).commit();
        return Robolectric.setupActivity(GuideActivity.class);
    }

    @Test
    public void appStartsOnTheHomeScreenWithTheDrawerOpenOnlyTheFirstTime() {
        GuideActivity home = Robolectric.setupActivity(GuideActivity.class);

        assertTrue(home.getApplication() instanceof MyApplication);
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // The drawer test relies on this menu: it reaches the first five entries by index and the
        // rest by id.
        assertEquals(9, nav.getMenu().size());
        // This is the first opening in a fresh test, so the drawer starts open at the start edge.
        // The prompt stays hidden because this is not the prompting opening.
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(View.GONE, home.findViewById(R.id.comment_view).getVisibility());

        // The second setup sees the count stored by the first, so its drawer stays closed.
        GuideActivity again = Robolectric.setupActivity(GuideActivity.class);
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void storedLanguageIsAppliedAtStart() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // setLanguage only stores the choice. onCreate is called again by hand so that the
        // application reads it back into both the static field and the resources' locale.
        AppUtils.setLanguage(app, "es");
        app.onCreate();
        assertEquals("es", MyApplication.language);
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void eighthOpeningAsksAndNoLeadsToTheTutorial() {
        GuideActivity home = openedFor(8);
        assertEquals(View.VISIBLE, home.findViewById(R.id.comment_view).getVisibility());
        // No on the first question does not dismiss the prompt. It switches promptMode to 2, and
        // in that mode the same yes button starts the tutorial and hides the prompt.
        home.findViewById(R.id.btnCommentNo).performClick();
        assertEquals(2, home.promptMode);
        home.findViewById(R.id.btnCommentYes).performClick();
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, home.findViewById(R.id.comment_view).getVisibility());

        // The ninth opening shows no prompt.
        GuideActivity ninth = Robolectric.setupActivity(GuideActivity.class);
        assertEquals(View.GONE, ninth.findViewById(R.id.comment_view).getVisibility());
    }

    @Test
    public void yesLeadsToTheRatePromptWhoseYesOpensTheStorePage() {
        GuideActivity home = openedFor(8);
        // Yes moves to promptMode 1. A second yes tries to open the store page, and with nothing
        // to resolve that intent it shows the no_browser toast and still hides the prompt.
        home.findViewById(R.id.btnCommentYes).performClick();
        assertEquals(1, home.promptMode);
        home.findViewById(R.id.btnCommentYes).performClick();
        assertEquals(home.getString(R.string.no_browser), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.comment_view).getVisibility());

        // Registers a resolver for the store intent so that the next attempt finds a handler. The
        // started activity must then carry the same data uri.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hw.avv"));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new android.content.pm.ActivityInfo();
        market.activityInfo.packageName = "store";
        market.activityInfo.name = "Store";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(store, market);
        home = openedFor(8);
        home.findViewById(R.id.btnCommentYes).performClick();
        home.findViewById(R.id.btnCommentYes).performClick();
        assertEquals(store.getData(), shadowOf(home).getNextStartedActivity().getData());

        // In promptMode 1, No hides the prompt and starts nothing.
        home = openedFor(8);
        home.findViewById(R.id.btnCommentYes).performClick();
        home.findViewById(R.id.btnCommentNo).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.comment_view).getVisibility());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTheWaitLeaves() {
        GuideActivity home = Robolectric.setupActivity(GuideActivity.class);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // With the drawer open, the first back press only closes it and does not arm the exit.
        home.onBackPressed();
        TestSupport.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer closed, one press only sets exitPending. After 2100 ms of idling the
        // window has run out, so the next press arms it again instead of finishing, and an
        // immediate further press finishes. The test bounds the window only as shorter than 2100
        // ms.
        home.onBackPressed();
        assertTrue(home.exitPending);
        assertFalse(home.isFinishing());
        TestSupport.idle(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensShareMailAndQuit() {
        GuideActivity home = Robolectric.setupActivity(GuideActivity.class);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // The first five menu items, in menu order, open these screens, each with slide_in_right
        // as the enter animation.
        Class<?>[] screens = {GuideActivity.class, MainActivity.class, MyvideoActivity.class,
            SettingActivity.class, TutorialActivity.class};
        for (int i = 0; i < screens.length; i++) {
            home.onNavigationItemSelected(menu.getItem(i));
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertEquals(R.anim.slide_in_right, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        }
        home.onNavigationItemSelected(menu.findItem(R.id.nav_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Choosing an item also closes the drawer.
        TestSupport.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Share and feedback start a chooser, so the real intent is read from EXTRA_INTENT. The
        // share text ends with the app's store page address.
        home.onNavigationItemSelected(menu.findItem(R.id.nav_share));
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(": https://play.google.com/store/apps/details?id=com.hw.avv"));
        home.onNavigationItemSelected(menu.findItem(R.id.nav_feedback));
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback on Video Downloader", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(home.getString(R.string.feedback_body), mail.getStringExtra(Intent.EXTRA_TEXT));

        final GuideActivity quitting = home;
        // Quit must end with exit status 0, having finished the activity and started a
        // home-category intent.
        assertEquals(0, TestSupport.exitStatusOf(() -> quitting.onNavigationItemSelected(menu.findItem(R.id.nav_quit))));
        assertTrue(quitting.isFinishing());
        assertTrue(shadowOf(quitting).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
