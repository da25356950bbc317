/*
 * Robolectric tests of the web history screen. Rows reach the webhistory table either from the
 * browser's MainWebViewClient finishing pages or straight from insert. WebHistoryActivity is then
 * opened and its groups, children and adapter are checked. openHistory runs the main looper until
 * the activity has set its adapter, and entry reads one row through the activity's groups list and
 * children map. The tests cover opening an entry back in MainActivity, grouping by day, the row
 * popup's share and delete, and clearing everything behind a confirmation dialog.
 */
package com.mivevik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.hw.avv.R;
import com.mivevik.vda.database.DatabaseHelper;
import com.mivevik.vda.model.WebHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebHistoryTest {

    /**
     * Writes one row through a new DatabaseHelper and closes it again. day is the value rows are
     * grouped by, and second orders rows within a day. Old B (2000) therefore comes before Old A
     * (1000).
     */
    static void insert(String title, String url, String day, long second) {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("time", day);
        values.put("second", second);
        db.insert("webhistory", null, values);
        helper.close();
    }

    static WebHistoryActivity openHistory() throws Exception {
        final WebHistoryActivity activity = Robolectric.setupActivity(WebHistoryActivity.class);
        TestSupport.waitFor(() -> activity.adapter != null);
        return activity;
    }

    /**
     * group and child are positions: groups gives the day key, and children maps that key to its
     * rows. entry(activity, 1, 0) is the newest row of the second-newest day.
     */
    @SuppressWarnings("unchecked")
    static WebHistory entry(WebHistoryActivity activity, int group, int child) {
        return (WebHistory) ((List) activity.children.get(activity.groups.get(group))).get(child);
    }

    @Test
    public void pagesTheBrowserFinishesAreKeptAndOpenedFromHistory() throws Exception {
        MainActivity browser = Robolectric.setupActivity(MainActivity.class);
        WebView webView = browser.webView;
        MainWebViewClient client = (MainWebViewClient) shadowOf(webView).getWebViewClient();
        webView.loadUrl("https://vimeo.com/first");
        client.onPageFinished(webView, "https://vimeo.com/first");
        // Keeps the two pages apart in time, so the later page is listed first, as the asserts
        // below expect.
        Thread.sleep(5);
        webView.loadUrl("https://vimeo.com/second");
        client.onPageFinished(webView, "https://vimeo.com/second");
        // A finished about:blank must not be recorded; the child count below stays at two.
        client.onPageFinished(webView, "about:blank");

        WebHistoryActivity activity = openHistory();
        assertEquals(1, activity.groups.size());
        assertEquals(2, activity.adapter.getChildrenCount(0));
        assertEquals("https://vimeo.com/second", entry(activity, 0, 0).getUrl());
        assertEquals("https://vimeo.com/first", entry(activity, 0, 1).getUrl());

        View row = activity.adapter.getChildView(0, 1, false, null, new FrameLayout(activity));
        // The row built is child 1 of group 0. In the flat list the group header is position 0, so
        // that child sits at position 2.
        activity.listView.performItemClick(row, 2, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // switchMode is 1 for a page opened from history; 0 means the extra was missing.
        assertEquals(1, opened.getIntExtra("switchMode", 0));
        assertEquals("https://vimeo.com/first", opened.getStringExtra("url"));
    }

    @Test
    public void daysAreGroupedNewestFirstAndThePopupActsOnItsOwnGroup() throws Exception {
        insert("Old A", "https://old.example/a", "2026-12-01", 1000);
        insert("Old B", "https://old.example/b", "2026-12-01", 2000);
        insert("New", "https://new.example/", "2026-12-15", 3000);
        WebHistoryActivity activity = openHistory();
        assertEquals("2026-12-15", activity.groups.get(0));
        assertEquals("2026-12-01", activity.groups.get(1));
        assertEquals("Old B", entry(activity, 1, 0).getTitle());

        ListView popup = (ListView) activity.adapter.popupWindow.getContentView();
        // The same popup serves every row; pressing the more button on child 1 of group 1 (Old A)
        // points it at that row.
        activity.adapter.getChildView(1, 1, false, null, new FrameLayout(activity))
                .findViewById(R.id.expand_more).performClick();
        popup.performItemClick(null, 1, 1);
        // Item 1 shares. The started activity is a chooser, and the share intent it wraps carries
        // title, newline, url, newline.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Old A\nhttps://old.example/a\n"));

        activity.adapter.getChildView(1, 1, false, null, new FrameLayout(activity))
                .findViewById(R.id.expand_more).performClick();
        // Item 0 deletes Old A. Only group 1 shrinks, and the store keeps one row for that day.
        popup.performItemClick(null, 0, 0);
        assertEquals(1, activity.adapter.getChildrenCount(1));
        assertEquals(1, activity.adapter.getChildrenCount(0));
        assertEquals(1, MyApplication.getDataStore().getHistoriesByTime("2026-12-01").size());
    }

    @Test
    public void clearAllAsksFirstAndEmptyHistoryGivesAToast() throws Exception {
        insert("Page", "https://page.example/", "2026-12-10", 1000);
        WebHistoryActivity activity = openHistory();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Opening the dialog alone removes nothing; the day is still stored.
        assertEquals(1, MyApplication.getDataStore().getTimes().size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the confirmed deletion and the list refresh time to run on the main looper.
        TestSupport.idle(100);
        assertEquals(0, MyApplication.getDataStore().getTimes().size());
        assertEquals(0, activity.adapter.getGroupCount());

        // With no history left, the same action shows a toast instead of asking.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertEquals(activity.getString(R.string.no_web_history), ShadowToast.getTextOfLatestToast());
    }
}
