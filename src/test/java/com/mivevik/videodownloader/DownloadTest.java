/*
 * End-to-end Robolectric tests of the download flow. Intercepted media URLs are queued in
 * MyApplication.pendingVideos and started through DownloadService. They are fetched from a local
 * HttpServer serving BODY, then saved, renamed, shared or deleted as real files in the download
 * folder. Each test resets the pending list and MainActivity's static network flags, starts a
 * server and the activity, and calls TestSupport.Service's deliver() after each step that starts
 * the service. Network tests swap the active connection and send the connectivity broadcast to
 * check the pause and resume intents.
 */
package com.mivevik.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hw.avv.R;
import com.mivevik.vda.base.ThumbnailCache;
import com.mivevik.vda.database.FileCache;
import com.mivevik.vda.download.entities.FileInfo;
import com.mivevik.vda.model.VideoInfo;
import com.mivevik.vda.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 48 KiB body where each byte is i * 31 + 7 cut to a byte, so a saved file must match byte for
     * byte and in order, not just in length.
     */
    static final byte[] BODY = new byte[48 * 1024];

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31 + 7);
        }
    }

    HttpServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    TestSupport.Service service;

    @Before
    public void open() throws Exception {
        MyApplication.pendingVideos.clear();
        // These static flags outlive each activity, so every test starts off mobile data, with
        // mobile data allowed and both resume flags set.
        MainActivity.onMobileData = false;
        MainActivity.mobileDataAllowed = true;
        MainActivity.mobileResumeDue = true;
        MainActivity.wifiResumeDue = true;
        // The second argument is left empty here; the Vimeo test starts its own servers with a
        // page body.
        server = TestSupport.serve(BODY, "");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.idle(1500);
        service = new TestSupport.Service();
    }

    @After
    public void close() {
        // stop(0) closes at once, so the port is freed between tests.
        server.stop(0);
    }

    File partial(FileInfo info) {
        // Where an unfinished download's bytes sit, keyed by the task id; the tests check that the
        // file fills, holds still when paused, and is removed.
        return new FileCache(activity).partialFile(info.getId());
    }

    View row(int position) {
        // A fresh row each time, with no convertView, so it reflects the adapter's current state
        // for that position.
        return activity.downloadingAdapter.getView(position, null, new FrameLayout(activity));
    }

    @Test
    public void foundVideoIsDownloadedAndSavedToTheDownloadFolder() throws Exception {
        // Intercepting a source queues one FileInfo named from the title plus digits, adds a
        // downloading row and swaps the toolbar's download icon.
        activity.onVideoSrcItercept(TestSupport.url(server, "/clip.mp4"), "My Clip");

        assertEquals(1, MyApplication.pendingVideos.size());
        final FileInfo info = MyApplication.pendingVideos.get(0);
        assertTrue(info.getFileName(), info.getFileName().matches("My Clip_\\d+\\.mp4"));
        assertEquals(1, activity.downloadingAdapter.getCount());
        assertEquals(R.mipmap.icon_down_1s1, shadowOf(activity.downloadMenuItem.getIcon()).getCreatedFromResId());
        // deliver() returning 1 shows a single service start for the new task.
        assertEquals(1, service.deliver());

        // The download runs off the main thread, so the test waits for the row's progress bar to
        // reach 100.
        TestSupport.waitFor(() -> ((ProgressBar) row(0).findViewById(R.id.task_icon)).getProgress() == 100);
        assertEquals(BODY.length, info.getLength());
        assertEquals(BODY.length, partial(info).length());

        // Tapping download at 100 sends the save. The file then lands in the download folder, the
        // partial file goes, the row leaves the downloading list and the video appears last in the
        // downloaded list.
        row(0).findViewById(R.id.task_download).performClick();
        assertEquals(1, service.deliver());
        TestSupport.idle(10);

        File saved = new File(AppUtils.getDownloadDir(activity), info.getFileName());
        assertArrayEquals(BODY, Files.readAllBytes(saved.toPath()));
        assertFalse(partial(info).exists());
        assertEquals(0, activity.downloadingAdapter.getCount());
        VideoInfo video = (VideoInfo) activity.downloadedAdapter.getItem(activity.downloadedAdapter.getCount() - 1);
        assertEquals(saved.getAbsolutePath(), video.getUrl());
    }

    @Test
    public void downloadWithNoBytesEndsAsAnInvalidFile() throws Exception {
        // This path yields no bytes: the length ends at -1, the user sees the invalid-file toast
        // and the task is dropped.
        activity.onVideoSourcesItercept(TestSupport.url(server, "/empty.mp4"), "Nothing");
        final FileInfo info = MyApplication.pendingVideos.get(0);
        // The user asks to keep it before it ends, so the row sends the save itself at 100.
        row(0).findViewById(R.id.task_download).performClick();
        service.deliver();
        TestSupport.waitFor(() -> info.getFinished() == 100);
        // Building the row again is the step that sees 100, so its result is not used.
        row(0);
        service.deliver();
        TestSupport.idle(10);

        assertEquals(-1, info.getLength());
        assertEquals(activity.getString(R.string.unvalid_file), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MyApplication.pendingVideos.size());
    }

    @Test
    public void onlyNewPlayableSourcesAreQueued() throws Exception {
        String url = TestSupport.url(server, "/clip.mp4");
        // These four intercepts together leave only one queued task.
        activity.onAudioSrcItercept(url, "Song");
        activity.onAudioSourcesItercept(url, "Song again");
        activity.onVideoSrcItercept("blob:https://vimeo.com/1", "Blob");
        activity.onVideoSrcItercept(TestSupport.url(server, "/other.mp4"), "Vimeo, the home for videos");
        assertEquals(1, MyApplication.pendingVideos.size());

        // The page's script calls in on the WebView's bridge thread.
        Thread bridge = new Thread(() -> activity.onVideoSrcItercept(" ", "Blank"));
        // A blank URL from the bridge thread queues nothing and shows the fail_contact_us toast
        // once the looper runs.
        bridge.start();
        bridge.join();
        TestSupport.idle(10);
        assertEquals(activity.getString(R.string.fail_contact_us), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MyApplication.pendingVideos.size());

        // A page whose own URL ends in a media extension is queued when it finishes loading, at
        // the head of the list.
        MainWebViewClient client = (MainWebViewClient) shadowOf(activity.webView).getWebViewClient();
        String page = TestSupport.url(server, "/page/movie.3gp");
        activity.webView.loadUrl(page);
        client.onPageFinished(activity.webView, page);
        assertEquals(2, MyApplication.pendingVideos.size());
        assertEquals(page, MyApplication.pendingVideos.get(0).getUrl());
    }

    @Test
    public void fileNameIsTheTitleWithTheTimeAndOneExtension() {
        // Worked cases: "Holiday.mp4" drops its own extension for the URL's, while "a/b: c?"
        // becomes "a_b_ c_", then "_", the digits and ".webm".
        activity.onVideoSrcItercept(TestSupport.url(server, "/clip.mp4"), "Holiday.mp4");
        activity.onVideoSrcItercept(TestSupport.url(server, "/a.webm"), "a/b: c?");
        activity.onVideoSrcItercept(TestSupport.url(server, "/noext"), "");
        // New tasks go to the front, so index 2 holds the first call.
        assertTrue(MyApplication.pendingVideos.get(2).getFileName().matches("Holiday_\\d+\\.mp4"));
        assertTrue(MyApplication.pendingVideos.get(1).getFileName().matches("a_b_ c__\\d+\\.webm"));
        // No extension in the title nor a media one in the URL: the platform's guessed name, with .mp4.
        assertTrue(MyApplication.pendingVideos.get(0).getFileName().matches("noext\\.bin_\\d+\\.mp4"));
    }

    @Test
    public void vimeoBeaconFetchesThePlayerPageAndQueuesItsVideo() throws Exception {
        // Slashes are escaped as they are in the player page's JSON.
        String clip = TestSupport.url(server, "/clip.mp4").replace("/", "\\/");
        // The progressive list has two entries. The test expects the 360p entry's URL to be queued
        // and the page title to start the file name.
        HttpServer player = TestSupport.serve(BODY, "<html><head><title>Clip from Vimeo</title></head><script>"
                + "var config = {\"request\":{\"files\":{\"progressive\":[{\"quality\":\"720p\",\"url\":\"x\"},"
                + "{\"quality\":\"360p\",\"url\":\"" + clip + "\"}]},\"ga_account\":\"UA-1\"}};</script></html>");
        MainWebViewClient client = (MainWebViewClient) shadowOf(activity.webView).getWebViewClient();
        // A page without the player's data (a private or removed video) is reported to the user.
        HttpServer removed = TestSupport.serve(BODY, "<html><title>Sorry</title></html>");
        TestSupport.routeHttpsTo(removed);
        // A beacon load for a video starts a fetch of the player page over HTTPS, which
        // routeHttpsTo points at the local server.
        client.onLoadResource(activity.webView, "https://sb.scorecardresearch.com/p?ns_st_ec=1&ns_st_ci=1");
        TestSupport.waitFor(() -> activity.getString(R.string.fail_contact_us).equals(ShadowToast.getTextOfLatestToast()));
        removed.stop(0);
        TestSupport.routeHttpsTo(player);
        // try/finally frees the player server even if the wait fails.
        try {
            client.onLoadResource(activity.webView, "https://sb.scorecardresearch.com/p?c1=2&ns_st_ec=1&ns_st_ci=76979871&ns_st_pt=0");
            TestSupport.waitFor(() -> MyApplication.pendingVideos.size() == 1);
        } finally {
            player.stop(0);
        }
        assertEquals(TestSupport.url(server, "/clip.mp4"), MyApplication.pendingVideos.get(0).getUrl());
        assertTrue(MyApplication.pendingVideos.get(0).getFileName().startsWith("Clip from Vimeo_"));
        // The queued task was sent to the service once.
        assertEquals(1, service.deliver());
    }

    @Test
    public void pausedDownloadRestartsAndRemovedOnesLeaveNoPartialFile() throws Exception {
        // The slow path leaves time to stop before the end, as the paused length below shows.
        activity.onVideoSrcItercept(TestSupport.url(server, "/slow.mp4"), "Slow");
        final FileInfo info = MyApplication.pendingVideos.get(0);
        service.deliver();
        TestSupport.waitFor(() -> info.getFinished() > 0);

        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        list.add(info);
        // Stops straight through onStartCommand. After 300 ms the partial file must not grow over
        // the next 200 ms.
        service.service.onStartCommand(new Intent("ACTION_STOP").putExtra("fileInfos", list), 0, 1);
        Thread.sleep(300);
        long paused = partial(info).length();
        Thread.sleep(200);
        assertEquals(paused, partial(info).length());
        assertTrue(paused < BODY.length);

        // isRestart resumes the same FileInfo, and it ends with the whole body in the partial
        // file.
        service.service.onStartCommand(new Intent("ACTION_START").putExtra("isRestart", true)
                .putExtra("fileInfos", list), 0, 2);
        TestSupport.waitFor(() -> info.getFinished() == 100);
        assertEquals(BODY.length, partial(info).length());

        // The downloading popup's delete (position 0) drops the row, and the service its file.
        row(0).performClick();
        ((ListView) activity.downloadingAdapter.popupWindow.getContentView()).performItemClick(null, 0, 0);
        assertEquals(0, MyApplication.pendingVideos.size());
        // The delete's service intent is delivered before the file check.
        service.deliver();
        assertFalse(partial(info).exists());
    }

    @Test
    public void closingTheBrowserStopsDownloadsAndCleansPartialFiles() throws Exception {
        activity.onVideoSrcItercept(TestSupport.url(server, "/slow.mp4"), "Slow");
        final FileInfo info = MyApplication.pendingVideos.get(0);
        service.deliver();
        TestSupport.waitFor(() -> partial(info).length() > 0);

        // Going through pause, stop and destroy sends a stop. Once it is delivered and 300 ms
        // pass, the queue is empty and the partial file removed.
        controller.pause().stop().destroy();
        service.deliver();
        Thread.sleep(300);
        assertEquals(0, MyApplication.pendingVideos.size());
        assertFalse(partial(info).exists());
    }

    @Test
    public void restartActionStopsThenStartsAgainThroughTheUiHandler() throws Exception {
        activity.onVideoSrcItercept(TestSupport.url(server, "/slow.mp4"), "Slow");
        service.deliver();
        // The restart action sends ACTION_STOP at once. The restarting ACTION_START comes later
        // through UiHandler's message 2 with isRestart set.
        activity.onItemAction(2, 0, 2);
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_STOP", stop.getAction());
        // The restart is sent from another thread, so the test waits until a second service start
        // is queued.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_START", restart.getAction());
        assertTrue(restart.getBooleanExtra("isRestart", false));
        assertEquals(MyApplication.pendingVideos.get(0).getId(),
                ((FileInfo) ((ArrayList) restart.getSerializableExtra("fileInfos")).get(0)).getId());
    }

    @Test
    public void copyActionPutsTheLinkOnTheClipboard() {
        activity.onVideoSrcItercept(TestSupport.url(server, "/clip.mp4"), "Clip");
        // Tapping a downloading row opens its popup; item 1 copies the task's URL to the
        // clipboard.
        row(0).performClick();
        ((ListView) activity.downloadingAdapter.popupWindow.getContentView()).performItemClick(null, 1, 1);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(TestSupport.url(server, "/clip.mp4"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes a three-byte file into the download folder with a set modified time, which orders the
     * drawer's list.
     */
    static File video(Context context, String name, long modified) throws Exception {
        File dir = new File(AppUtils.getDownloadDir(context));
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        file.setLastModified(modified);
        return file;
    }

    String title(int position) {
        return ((VideoInfo) activity.downloadedAdapter.getItem(position)).getTitle();
    }

    /** Back to the browser: ResumeRunnable fills the drawer's downloaded list again. */
    void comeBack(final int expected) throws Exception {
        controller.pause().resume();
        // Idles 1300 ms, then polls for the count, because the refill runs on DownloadThread.
        TestSupport.idle(1300);
        TestSupport.waitFor(() -> activity.downloadedAdapter.getCount() == expected);
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerListsTheFiveNewestVideosAndMoreOpensMyVideos() throws Exception {
        // Seven files with rising times: only the newest five show, with v7 on top and v3 last.
        for (int i = 1; i <= 7; i++) {
            video(activity, "v" + i + ".mp4", 1000000L * i);
        }
        comeBack(5);
        assertEquals("v7.mp4", title(0));
        assertEquals("v3.mp4", title(4));
        // A second refill keeps five rows, with v7 still on top.
        comeBack(5);
        assertEquals("v7.mp4", title(0));

        // A reused row shows the app's icon until its own thumbnail is found; the lookup closes its cursor.
        BitmapDrawable thumb = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ThumbnailCache.getInstance().put(((VideoInfo) activity.downloadedAdapter.getItem(0)).getUrl(), thumb);
        View row = activity.downloadedAdapter.getView(0, null, new FrameLayout(activity));
        ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
        assertEquals(thumb, icon.getDrawable());
        // With an empty media store, position 1 has neither a cached nor a found thumbnail.
        TestSupport.emptyMediaStore();
        activity.downloadedAdapter.getView(1, row, new FrameLayout(activity));
        assertEquals(R.mipmap.logo, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TestSupport.waitFor(() -> TestSupport.lastQuery != null && TestSupport.lastQuery.isClosed());

        // The drawer's more view opens My Videos.
        activity.findViewById(R.id.more).performClick();
        assertEquals(MyvideoActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Renames the drawer's first video through its dialog. */
    void rename(String name) {
        // Opens the rename dialog for position 0, which the helper then fills in and confirms.
        activity.onItemAction(1, 0, 1);
        TestSupport.idle(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.videoName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
    }

    @Test
    public void downloadedVideoActionsWorkOnTheRealFiles() throws Exception {
        File file = video(activity, "clip.mp4", 5000);
        comeBack(1);
        ListView popup = (ListView) activity.downloadedAdapter.popupWindow.getContentView();

        // Play hands the file to a viewer as ACTION_VIEW on its file URI.
        activity.onItemAction(0, 0, 1);
        Intent play = started();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(file), play.getData());

        // The option icon opens the popup. Item 1 shares through a chooser whose EXTRA_INTENT
        // carries the file as its stream.
        activity.downloadedAdapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.iv_option).performClick();
        popup.performItemClick(null, 1, 1);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Rename keeps the extension, so "holiday" becomes holiday.mp4 in the same folder.
        rename("holiday");
        File renamed = new File(file.getParent(), "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        assertEquals("holiday.mp4", title(0));

        // With the file gone, the rename fails with the change_failed toast.
        renamed.delete();
        rename("again");
        assertEquals(activity.getString(R.string.change_failed), ShadowToast.getTextOfLatestToast());

        // A name already taken leaves both files in place.
        Files.write(renamed.toPath(), new byte[] {1});
        File taken = video(activity, "taken.mp4", 1);
        rename("taken");
        assertTrue(renamed.exists() && taken.exists());
        activity.downloadedAdapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.iv_option).performClick();
        // Item 0 asks first; confirming it deletes the file and removes the row.
        popup.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        assertFalse(renamed.exists());
        assertEquals(0, activity.downloadedAdapter.getCount());
    }

    void network(int type) {
        // Fakes a connected network of the given type and sends the connectivity broadcast the
        // activity listens for.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idle(10);
    }

    Intent startedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void mobileDataWithWifiOnlyPausesDownloadsAndWifiResumesThem() {
        // With wifi-only set, mobile data shows the warning dialog and sends one ACTION_STOP
        // carrying the running task.
        AppUtils.setOnlyWifi(activity, true);
        activity.onVideoSrcItercept(TestSupport.url(server, "/clip.mp4"), "First");
        assertEquals("ACTION_START", startedService().getAction());

        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(activity.getString(R.string.toast_download_onlywifi),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        Intent pause = startedService();
        assertEquals("ACTION_STOP", pause.getAction());
        assertEquals(1, ((ArrayList) pause.getSerializableExtra("fileInfos")).size());

        // On mobile data a new task is still queued, but no service start is sent.
        activity.onVideoSrcItercept(TestSupport.url(server, "/slow.mp4"), "Second");
        assertEquals(2, MyApplication.pendingVideos.size());
        assertNull(startedService());

        // Back on wifi, one restart carries both tasks.
        network(ConnectivityManager.TYPE_WIFI);
        Intent resume = startedService();
        assertEquals("ACTION_START", resume.getAction());
        assertTrue(resume.getBooleanExtra("isRestart", false));
        assertEquals(2, ((ArrayList) resume.getSerializableExtra("fileInfos")).size());
    }

    @Test
    public void wifiSettingChangeOnMobileDataResumesOrPauses() {
        // With wifi-only off, mobile data starts the task.
        activity.onVideoSrcItercept(TestSupport.url(server, "/clip.mp4"), "First");
        startedService();
        AppUtils.setOnlyWifi(activity, false);
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("ACTION_START", startedService().getAction());

        // Turning wifi-only on while on mobile data, announced by the settings broadcast, pauses
        // the task. Turning it off resumes it with isRestart.
        AppUtils.setOnlyWifi(activity, true);
        activity.sendBroadcast(new Intent("SETTING_WIFT_CHANGED"));
        TestSupport.idle(10);
        assertEquals("ACTION_STOP", startedService().getAction());

        AppUtils.setOnlyWifi(activity, false);
        activity.sendBroadcast(new Intent("SETTING_WIFT_CHANGED"));
        TestSupport.idle(10);
        Intent resume = startedService();
        assertEquals("ACTION_START", resume.getAction());
        assertTrue(resume.getBooleanExtra("isRestart", false));
    }
}
