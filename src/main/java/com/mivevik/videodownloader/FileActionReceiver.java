/*
 * Turns download broadcasts into updates of the activity's two lists. Start, update and finish
 * only pass progress to the downloading adapter by download id. Remove and saved drop the matching
 * entry from the shared pending list, and a saved action with a known length also adds the file to
 * the downloaded adapter. Once the pending list is empty, the menu icon is set to icon_down_1.
 */
package com.mivevik.videodownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.widget.Toast;

import com.mivevik.vda.download.entities.FileInfo;
import com.mivevik.vda.model.VideoInfo;
import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.Logger;
import com.hw.avv.R;

import java.io.File;
import java.util.Date;

/**
 * BroadcastReceiver for file state changes.
 */
class FileActionReceiver extends BroadcastReceiver {
    final MainActivity activity;

    FileActionReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before the activity has built its adapter are ignored.
        if (activity.downloadingAdapter == null) {
            return;
        }
        if ("ACTION_START".equals(intent.getAction())) {
            // The start broadcast carries the whole FileInfo, so finished and length come from it.
            FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
            Logger.log(MainActivity.LOG_TAG, "STOP_RESTART VIDEO_LENGTH " + fileInfo);
            activity.downloadingAdapter.updateProgress(fileInfo.getId(), fileInfo.getFinished(), fileInfo.getLength());
        } else if ("ACTION_UPDATE".equals(intent.getAction())) {
            long finished = intent.getLongExtra("finished", 0);
            int id = intent.getIntExtra("id", 0);
            long length = intent.getLongExtra("length", 0);
            // finished is read as a percentage: length 200 and finished 50 give a current size of
            // 100, which is used only for the log.
            long current = (length * finished) / 100;
            Logger.log(MainActivity.LOG_TAG, "STOP_RESTART ACTION_UPDATE " + id + " finished:" + finished + " current:" + Formatter.formatFileSize(activity, current) + " length:" + Formatter.formatFileSize(activity, length));
            activity.downloadingAdapter.updateProgress(id, finished, length);
        } else if ("ACTION_FINISH".equals(intent.getAction())) {
            int id = intent.getIntExtra("id", 0);
            Logger.log(MainActivity.LOG_TAG, "STOP_RESTART ACTION_FINISH " + id);
            // Finish reports 100 with a length of -1 rather than a real size.
            activity.downloadingAdapter.updateProgress(id, 100L, -1L);
        } else if ("ACTION_REMOVE".equals(intent.getAction()) || "ACTION_SAVED".equals(intent.getAction())) {
            FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
            Logger.log(MainActivity.LOG_TAG, "delete bug: BroadcastReceiver " + fileInfo);
            // The size is read once, and the loop stops right after the first removal, so the
            // shifted indexes are never read.
            int count = MyApplication.pendingVideos.size();
            for (int i = 0; i < count; i++) {
                Logger.log(MainActivity.LOG_TAG, "STOP_RESTART ACTION_SAVED DELETE TOP " + MyApplication.pendingVideos.get(i).getId() + "--------:--------" + fileInfo.getId());
                if (MyApplication.pendingVideos.get(i).getId() == fileInfo.getId()) {
                    Logger.log(MainActivity.LOG_TAG, "STOP_RESTART ACTION_SAVED DELETE TOP REMOVE[][][]");
                    MyApplication.pendingVideos.remove(i);
                    activity.downloadingAdapter.notifyDataSetChanged();
                    activity.updateDownloadIcon();
                    activity.updateEmptyTip();
                    Logger.log(MainActivity.LOG_TAG, "delete bug: BroadcastReceiver delete");
                    break;
                }
            }
            if ("ACTION_SAVED".equals(intent.getAction())) {
                Logger.log(MainActivity.LOG_TAG, "fileInfo.getLength()  " + fileInfo.getLength());
                // A length of -1 marks the saved file as unusable: only a toast is shown and
                // nothing is added to the downloaded list.
                if (fileInfo.getLength() == -1L) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.unvalid_file), Toast.LENGTH_SHORT).show();
                } else {
                    // The entry's title is the file name, its path is the download directory plus
                    // that name, its date is the current time in milliseconds as a string, and its
                    // size is the formatted length.
                    VideoInfo videoInfo = new VideoInfo(fileInfo.getFileName(), AppUtils.getDownloadDir(activity) + File.separator + fileInfo.getFileName(), "" + new Date().getTime(), AppUtils.getDownloadDir(activity), AppUtils.formatSize(fileInfo.getLength()));
                    Logger.log(MainActivity.LOG_TAG, "ACTION_SAVED DELETE BOTTOM " + videoInfo);
                    activity.downloadedAdapter.addVideo(videoInfo);
                    activity.downloadingAdapter.notifyDataSetChanged();
                    activity.downloadedAdapter.notifyDataSetChanged();
                }
            }
            // Checked for both remove and saved, after the removal above.
            if (MyApplication.pendingVideos.size() == 0) {
                activity.downloadMenuItem.setIcon(activity.getResources().getDrawable(R.mipmap.icon_down_1));
            }
        }
    }
}
