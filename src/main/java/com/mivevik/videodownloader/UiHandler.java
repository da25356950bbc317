package com.mivevik.videodownloader;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.mivevik.vda.download.entities.FileInfo;
import com.mivevik.vda.download.services.DownloadService;
import com.mivevik.vda.model.VideoInfo;
import com.hw.avv.R;

import java.util.ArrayList;

/**
 * The browser's main-thread handler. Message 1 carries the newest downloaded videos (newest
 * first) for the drawer's list; message 2 a download to start again; message 3 tells that no video
 * URL was found.
 */
class UiHandler extends Handler {
    final MainActivity activity;

    UiHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ArrayList<VideoInfo> videos = (ArrayList<VideoInfo>) msg.obj;
                // Inserted oldest first, as each goes to the top, so the newest ends on top.
                for (int i = videos.size() - 1; i >= 0; i--) {
                    activity.downloadedAdapter.insertVideoIfAbsent(videos.get(i));
                }
                break;
            case 2:
                ArrayList<FileInfo> restartInfos = new ArrayList<FileInfo>();
                restartInfos.add((FileInfo) msg.obj);
                Intent intent = new Intent(activity, DownloadService.class);
                intent.setAction("ACTION_START");
                intent.putExtra("isRestart", true);
                intent.putExtra("fileInfos", restartInfos);
                activity.startService(intent);
                break;
            case 3:
                Toast.makeText(activity, R.string.fail_contact_us, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
