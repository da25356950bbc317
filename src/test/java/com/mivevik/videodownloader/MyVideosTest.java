/*
 * Drives the video list screen against real files in the app's download folder and in a second
 * registered folder. Setup runs AsyncTasks inline and empties the media store. It then writes two
 * videos, a partial download, a subfolder and a file in the other folder, and registers both a
 * missing folder and that other folder before building the activity. Helpers idle the looper
 * before reaching rows through the RecyclerView, open a row's item menu by position, and rename
 * through that menu's dialog. Judging by use, the menu's items are play 0, rename 1, share 2,
 * delete 3 and select 4.
 */
package com.mivevik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.avv.R;
import com.mivevik.vda.base.ThumbnailCache;
import com.mivevik.vda.database.FileCache;
import com.mivevik.vda.model.VideoInfo;
import com.mivevik.vda.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The h1000dp qualifier gives a tall screen, so the rows the tests reach by position are laid out.
 * findViewHolderForAdapterPosition would return null for rows that are not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MyVideosTest {
    /**
     * The app's download folder, the first entry in the folder popup after the all-folders entry.
     */
    File folder;
    /**
     * A sibling of the download folder, registered as an extra download folder; its one file is a
     * .3gp.
     */
    File other;
    ActivityController<MyvideoActivity> controller;
    MyvideoActivity activity;

    @Before
    public void files() throws Exception {
        // Runs every AsyncTask on the calling thread, so a list load ends within the idling in
        // load().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.emptyMediaStore();
        folder = new File(AppUtils.getDownloadDir(RuntimeEnvironment.getApplication()));
        other = new File(folder.getParentFile(), "other");
        // The list is expected to show new.mp4 before old.mp4.
        DownloadTest.video(RuntimeEnvironment.getApplication(), "old.mp4", 1000000);
        DownloadTest.video(RuntimeEnvironment.getApplication(), "new.mp4", 3000000);
        // The partial download, the subfolder and the missing folder must all stay out of the
        // list, which holds exactly three videos.
        java.nio.file.Files.write(new FileCache(RuntimeEnvironment.getApplication()).partialFile(1).toPath(), new byte[] {1});
        new File(folder, "sub").mkdirs();
        other.mkdirs();
        java.nio.file.Files.write(new File(other, "elsewhere.3gp").toPath(), new byte[] {1});
        // The missing folder is registered first, so it sits between the default folder and other
        // in the folder popup.
        MyApplication.getSettingsStore().addDownloadDir(new File(folder.getParentFile(), "missing").getPath());
        MyApplication.getSettingsStore().addDownloadDir(other.getPath());
        controller = Robolectric.buildActivity(MyvideoActivity.class).setup();
        activity = controller.get();
        load();
    }

    /** Lets the list's load (run in place, see files()) end and the rows be laid out. */
    void load() {
        TestSupport.idle(50);
    }

    String name(int position) {
        return ((VideoInfo) activity.videos.get(position)).getTitle();
    }

    View row(int position) {
        load();
        return activity.videoList.findViewHolderForAdapterPosition(position).itemView;
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** Opens the row's item menu through its more view and picks the item. */
    AlertDialog menu(int position, int item) {
        // Rows in displayMode 1 show iv_video_more; rows in the other mode use
        // iv_video_more_layout.
        View more = row(position).findViewById(activity.displayMode == 1 ? R.id.iv_video_more : R.id.iv_video_more_layout);
        more.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passes the position as the id too. The idle lets the menu's handler run before the
        // caller checks results.
        dialog.getListView().performItemClick(null, item, item);
        TestSupport.idle(10);
        return dialog;
    }

    /** Renames the video at the position through the item menu's dialog. */
    void rename(int position, String name) {
        menu(position, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.videoName)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
    }

    @Test
    public void listsEveryRegisteredFolderOrTheChosenOne() throws Exception {
        assertEquals(3, activity.videos.size());
        assertEquals("new.mp4", name(0));
        assertEquals("old.mp4", name(1));
        assertEquals("elsewhere.3gp", name(2));
        // The row label drops the extension: new.mp4 shows as new.
        assertEquals("new", ((TextView) row(0).findViewById(R.id.tv_video_name)).getText().toString());

        // A row reused for a video with no cached thumbnail drops the last one's.
        BitmapDrawable thumb = new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The thumbnail cache is keyed by the file's absolute path.
        ThumbnailCache.getInstance().put(new File(folder, "new.mp4").getAbsolutePath(), thumb);
        activity.adapter.notifyDataSetChanged();
        VideoViewHolder holder = (VideoViewHolder) activity.videoList.getChildViewHolder(row(0));
        assertEquals(thumb, holder.thumbView.getDrawable());
        activity.adapter.onBindViewHolder(holder, 1);
        assertNull(holder.thumbView.getDrawable());

        activity.findViewById(R.id.iv_directory).performClick();
        // Position 3 is other, after the all-folders entry, the default folder and the missing
        // folder. Position 0 brings back all three videos.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.performItemClick(null, 3, 3);
        load();
        assertEquals(1, activity.videos.size());
        assertEquals(other.getPath(), activity.directoryText.getText().toString());

        activity.findViewById(R.id.iv_directory).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        load();
        assertEquals(3, activity.videos.size());
    }

    @Test
    public void displayToggleSwitchesRowsAndColumnsAndSurvivesRotation() throws Exception {
        // Grid rows have no size view, and the span count comes from gridSpec. The floating button
        // switches to displayMode 1, with one column and detailed rows.
        assertNull(row(0).findViewById(R.id.tv_video_size));
        assertEquals(activity.gridSpec.columnCount, activity.gridLayout.getSpanCount());
        activity.findViewById(R.id.iv_fab).performClick();
        load();
        assertEquals(1, activity.displayMode);
        assertEquals(1, activity.gridLayout.getSpanCount());
        assertNotNull(row(0).findViewById(R.id.tv_video_size));

        // displayMode must survive activity recreation.
        activity = controller.recreate().get();
        load();
        assertEquals(1, activity.displayMode);
        assertNotNull(row(0).findViewById(R.id.tv_video_time));
    }

    @Test
    public void itemMenuPlaysRenamesSharesAndDeletesTheFile() throws Exception {
        menu(0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        // Play starts an intent whose data is the file uri.
        assertEquals(Uri.fromFile(new File(folder, "new.mp4")), play.getData());

        menu(0, 2);
        // Share goes through a chooser, so the stream is read from the wrapped intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(folder, "new.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(1, 1);
        AlertDialog unchanged = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the rename dialog with the name unchanged closes it and leaves the file
        // alone.
        unchanged.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        assertFalse(unchanged.isShowing());
        assertTrue(new File(folder, "old.mp4").exists());

        // Renaming old.mp4 to new collides with new.mp4, so the rename fails with a toast and
        // old.mp4 stays. The reset makes sure the later change_failed check sees a fresh toast.
        rename(1, "new");
        assertEquals(activity.getString(R.string.change_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "old.mp4").exists());
        ShadowToast.reset();

        // The extension is kept (kept becomes kept.mp4), and the row at position 1 shows the new
        // name.
        rename(1, "kept");
        assertTrue(new File(folder, "kept.mp4").exists());
        assertFalse(new File(folder, "old.mp4").exists());
        assertEquals("kept.mp4", name(1));

        // The file is deleted behind the list's back, so renaming its row must fail.
        new File(folder, "kept.mp4").delete();
        rename(1, "lost");
        assertEquals(activity.getString(R.string.change_failed), ShadowToast.getTextOfLatestToast());

        // Delete asks for confirmation, then removes both the file and its row, leaving two.
        menu(0, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        assertFalse(new File(folder, "new.mp4").exists());
        assertEquals(2, activity.videos.size());

        // A name with no dot is selected whole; one shortened in the field, up to its end.
        java.nio.file.Files.write(new File(folder, "notes").toPath(), new byte[] {1});
        // After the reload the extensionless "notes" is expected at position 0.
        activity.onRefresh();
        menu(0, 1);
        EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.videoName);
        field.performClick();
        field.getOnFocusChangeListener().onFocusChange(field, true);
        assertEquals(5, field.getSelectionEnd());
        field.setText("no");
        field.performClick();
        assertEquals(2, field.getSelectionEnd());
    }

    @Test
    public void selectionSharesAndDeletesTheChosenVideos() throws Exception {
        // Delete with nothing selected only shows a toast.
        activity.findViewById(R.id.iv_delete).performClick();
        assertEquals(activity.getString(R.string.choose_one_first), ShadowToast.getTextOfLatestToast());

        // A long click enters selection mode with that row. The toolbar title shows the count
        // through the select_videos format.
        row(0).performLongClick();
        assertTrue(activity.selectionMode);
        assertEquals(String.format(activity.getString(R.string.select_videos), 1), title());
        row(2).performClick();
        assertEquals(String.format(activity.getString(R.string.select_videos), 2), title());
        // Downloads that end while videos are selected change neither what is shared nor deleted.
        DownloadTest.video(activity, "fresh.mp4", 5000000);
        // Sharing a selection sends ACTION_SEND_MULTIPLE and ends selection mode.
        activity.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Uri.fromFile(new File(folder, "new.mp4")), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        assertFalse(activity.selectionMode);

        // Select from the item menu starts selection with that row. Clicking the row again empties
        // the selection, which leaves the mode and restores the title.
        menu(0, 4);
        row(0).performClick();
        assertFalse(activity.selectionMode);
        assertEquals(activity.getString(R.string.nav_my_video), title());

        // fresh.mp4 is now listed first, so rows 1 and 3 are new.mp4 and elsewhere.3gp. newer.mp4,
        // written during the selection, is not deleted but is listed afterwards, giving three.
        menu(1, 4);
        row(3).performClick();
        DownloadTest.video(activity, "newer.mp4", 6000000);
        activity.findViewById(R.id.iv_delete).performClick();
        assertFalse(new File(folder, "new.mp4").exists());
        assertFalse(new File(other, "elsewhere.3gp").exists());
        assertTrue(new File(folder, "old.mp4").exists() && new File(folder, "fresh.mp4").exists());
        assertEquals(3, activity.videos.size());

        menu(0, 4);
        // Back in selection mode only leaves the mode and does not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.selectionMode);
        assertFalse(activity.isFinishing());
        row(0).performLongClick();
        // A refresh also clears the selection.
        activity.onRefresh();
        assertFalse(activity.selectionMode);
        load();
        assertEquals(3, activity.videos.size());
    }
}
