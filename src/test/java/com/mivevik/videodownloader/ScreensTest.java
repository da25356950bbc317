/*
 * Checks the settings screen, the about, tutorial and player screens under Robolectric. Settings
 * tests click the real views and then read back the stored values through AppUtils, the broadcasts
 * sent, the intent handed to the file picker, and the alarm scheduled for a restart. The folder
 * test runs the picker activity itself on the settings screen's intent and feeds its result back.
 * The player test plays a URL and fires the video view's prepared and error listeners by hand.
 */
package com.mivevik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.avv.R;
import com.mivevik.vda.util.AppUtils;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiOnlyBoxIsSavedAndAnnounced() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        CheckBox wifi = (CheckBox) settings.findViewById(R.id.cb_wifi);
        // The box starts checked. Clicking it clears the flag and sends a broadcast with exactly
        // this action name.
        assertTrue(wifi.isChecked());
        wifi.performClick();
        assertFalse(AppUtils.isOnlyWifi(settings));
        assertEquals("SETTING_WIFT_CHANGED",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void downloadFolderIsPickedSavedAndShown() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // A subfolder of the current download folder, so the picker opens at its parent and lists
        // it at index 1.
        File chosen = new File(AppUtils.getDownloadDir(settings), "movies");
        chosen.mkdirs();
        settings.findViewById(R.id.tv_downpath).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.MODE_DIR, pick.getIntExtra(FilePickerActivity.EXTRA_MODE, 0));

        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        // The picker's views are reached by child index: 0 is the path text, 1 the confirm button
        // and 2 the folder list.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        TextView path = (TextView) root.getChildAt(0);
        ListView folders = (ListView) root.getChildAt(2);
        assertEquals(chosen.getParent(), path.getText().toString());
        assertEquals("movies", folders.getAdapter().getItem(1));
        folders.performItemClick(null, 1, 1);
        assertEquals(chosen.getPath(), path.getText().toString());
        root.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri folder = shadowOf(picker).getResultIntent().getData();

        // Feeds the picked folder back to settings, which must store it and show it in the
        // tv_downpath label.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals(chosen.getPath(), AppUtils.getDownloadDir(settings));
        assertEquals(settings.getString(R.string.current, chosen.getPath()), text(settings, R.id.tv_downpath));
    }

    @Test
    public void languageChoiceIsSavedAndTheAppRestartsInIt() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        MyApplication.language = "de";
        settings.findViewById(R.id.tv_language).performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the language set to "de", item 6 is checked. Picking item 8 stores "fr", exits with
        // status 0 and schedules an alarm that relaunches GuideActivity.
        assertEquals(6, dialog.getListView().getCheckedItemPosition());

        assertEquals(0, TestSupport.exitStatusOf(() -> dialog.getListView().performItemClick(null, 8, 8)));
        assertEquals("fr", AppUtils.getLanguage(settings));
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(GuideActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void aboutShowsThePrivacyTermsUntilOk() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals(about.getString(R.string.nav_about), text(about, R.id.toolbar_title));
        about.findViewById(R.id.tv_privacy).performClick();
        TestSupport.idle(10);
        // The privacy link shows a DialogFragment tagged "privacyTerms", and its positive button
        // dismisses it.
        DialogFragment terms = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("privacyTerms");
        AlertDialog dialog = (AlertDialog) terms.getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tutorialOpensWithItsToolbarAndUpGoesBack() {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        assertEquals(tutorial.getString(R.string.tutorial), text(tutorial, R.id.toolbar_title));
        // The home item is handled (the call returns true) and finishes the tutorial.
        assertTrue(tutorial.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void playerBuffersThenPlaysTheVideoUrlOrStopsBufferingOnAnError() {
        Intent intent = new Intent().putExtra("videoUrl", "http://127.0.0.1/clip.mp4");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The buffering dialog shows from setup until the video is prepared, and then playback
        // starts. An error also dismisses it.
        ProgressDialog buffering = player.bufferDialog;
        assertTrue(buffering.isShowing());
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals("http://127.0.0.1/clip.mp4", video.getVideoURIString());

        video.getOnPreparedListener().onPrepared(null);
        assertFalse(buffering.isShowing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        PlayerActivity failing = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        shadowOf(failing.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(failing.bufferDialog.isShowing());
    }
}
