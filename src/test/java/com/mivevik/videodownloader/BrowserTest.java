/*
 * Robolectric tests of the browser screen that drive MainActivity's WebView clients by hand. Each
 * test starts from a set-up activity with the pending list emptied and the drawer closed. It then
 * calls client callbacks, back presses or menu items directly. It checks what the shadow WebView
 * loaded last and which layouts show. Error handling is tested on both the newer request-based
 * callback and the legacy one, by lowering SDK_INT.
 */
package com.mivevik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.hw.avv.R;
import com.mivevik.vda.web.PageUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    MainActivity activity;
    WebView webView;
    MainWebViewClient client;
    DrawerLayout drawer;

    @Before
    public void open() {
        // The list is static and outlives each activity, so it is emptied before the activity
        // starts and no task from an earlier test leaks in.
        MyApplication.pendingVideos.clear();
        activity = Robolectric.setupActivity(MainActivity.class);
        // Idles 1500 ms so that work the activity posts at start-up has run before its views are
        // read.
        TestSupport.idle(1500);
        webView = activity.webView;
        // The tests call the client directly instead of waiting on real page loads, so they need
        // the instance the activity installed.
        client = (MainWebViewClient) shadowOf(webView).getWebViewClient();
        // The side drawer opens by itself on the first run.
        drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        // Lets the close finish so that later drawer checks start from a settled state.
        TestSupport.settle(drawer);
    }

    /**
     * Builds a main-frame GET request for the given URL, the shape the newer onReceivedError
     * takes.
     */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * The fixed code -2 matches the legacy calls below, so both error paths see the same error.
     */
    static WebResourceError error(final String description) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return description; }
        };
    }

    @Test
    public void pageLoadShowsUrlProgressAndRunsTheVideoScript() {
        // On start the activity loads its first page, and the client callbacks are then fed that
        // same URL by hand.
        assertEquals("https://vimeo.com/", shadowOf(webView).getLastLoadedUrl());
        client.onPageStarted(webView, "https://vimeo.com/", null);
        assertEquals("https://vimeo.com/", activity.toolbarTitle.getText().toString());

        WebProgressChromeClient chrome = (WebProgressChromeClient) shadowOf(webView).getWebChromeClient();
        // At 40 the bar shows and holds that value; at 100 it hides.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, activity.loadingProgress.getVisibility());
        assertEquals(40, activity.loadingProgress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.loadingProgress.getVisibility());

        // Finishing the page makes the client load PageUrls.getDefaultUrl(), which the next check
        // reads as the last load.
        client.onPageFinished(webView, "https://vimeo.com/");
        assertEquals(PageUrls.getDefaultUrl(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
    }

    @Test
    public void loadErrorShowsTheErrorLayoutAndTapsLoadAgain() {
        // A failed main-frame load shows the error layout. Tapping the reload view hides it and
        // loads the failed URL again.
        client.onReceivedError(webView, request("https://down.example/"), error("net::ERR"));
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        activity.findViewById(R.id.reload).performClick();
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals("https://down.example/", shadowOf(webView).getLastLoadedUrl());

        // Below API 23 only the legacy callback reports, and the newer one stays silent.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        // SDK_INT is static and process-wide, so finally restores a newer level even when an
        // assertion fails.
        try {
            client.onReceivedError(webView, request("https://new.example/"), error("net::ERR"));
            assertEquals(View.GONE, activity.errorLayout.getVisibility());
            client.onReceivedError(webView, -2, "net::ERR", "https://old.example/");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        // While the error layout is up, another legacy error loads the blank page instead of the
        // reported URL.
        client.onReceivedError(webView, -2, "net::ERR", "https://ignored.example/");
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        // Tapping the layout itself reloads errorUrl, set here by hand, not the URL of the last
        // failure.
        activity.errorUrl = "https://last-good.example/";
        activity.errorLayout.performClick();
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals("https://last-good.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void youTubeGivesWayToTheNotePage() {
        // A finished YouTube page is replaced by the note page.
        client.onPageFinished(webView, "https://m.youtube.com/watch?v=1");
        assertEquals(activity.noteUrl, shadowOf(webView).getLastLoadedUrl());
        // The blank page is loaded first, so the next check proves that the error path itself
        // loads the note page and leaves the error layout hidden.
        webView.loadUrl("about:blank");
        client.onReceivedError(webView, request("https://www.youtube.com/"), error("net::ERR"));
        assertEquals(activity.noteUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
    }

    @Test
    public void backClosesDrawersThenGoesBackThenShowsBookmarksThenLeaves() {
        // Back order: an open drawer closes first, then the WebView goes back while it can, then
        // the bookmark layout shows, and only the next back finishes.
        drawer.openDrawer(GravityCompat.END);
        TestSupport.settle(drawer);
        activity.onBackPressed();
        TestSupport.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        // Two entries make canGoBack true, so one back press calls goBack exactly once.
        shadowOf(webView).pushEntryToHistory("https://vimeo.com/a");
        shadowOf(webView).pushEntryToHistory("https://vimeo.com/b");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bookmark).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDoesNotReturnToYouTube() {
        // The entry behind is YouTube, so back clears the history and shows the bookmarks instead
        // of calling goBack.
        shadowOf(webView).pushEntryToHistory("https://www.youtube.com/");
        shadowOf(webView).pushEntryToHistory("https://vimeo.com/b");
        activity.onBackPressed();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bookmark).getVisibility());
    }

    @Test
    public void toolbarMenuItemsDoTheirWork() {
        // Each item goes straight to onOptionsItemSelected, and the started activity is read from
        // the shadow's queue.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        assertEquals(GuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_web_history));
        assertEquals(WebHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_cache));
        assertEquals(activity.getString(R.string.clear_cache), ShadowToast.getTextOfLatestToast());
        // Refresh is only checked to report the item as handled.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh)));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        TestSupport.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void urlHandedInWithSwitchModeOneIsOpenedAndKeptOnReturn() {
        // With switchMode 1 and a url extra, the page opens at once and shows as the title.
        Intent intent = new Intent().putExtra("switchMode", 1).putExtra("url", "https://vimeo.com/123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity opened = controller.get();
        assertEquals("https://vimeo.com/123", shadowOf(opened.webView).getLastLoadedUrl());
        assertEquals("https://vimeo.com/123", opened.toolbarTitle.getText().toString());

        opened.webView.loadUrl("https://vimeo.com/456");
        // After a pause and resume, the page the user moved to stays and the handed-in URL is not
        // loaded again.
        controller.pause().resume();
        assertEquals("https://vimeo.com/456", shadowOf(opened.webView).getLastLoadedUrl());
    }

    @Test
    public void cancelledPermissionRequestClosesTheBrowser() {
        // Empty arrays, as a cancelled permission dialog gives, make the activity finish.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }
}
