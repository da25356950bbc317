/*
 * Handles a tap on a row of the folder popup. It stores the chosen folder as the display folder,
 * shows its name in the header, closes the popup and reloads the video list on a background task.
 */
package com.mivevik.videodownloader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.mivevik.vda.util.AppUtils;

import java.util.ArrayList;

/**
 * A row of My Videos' folder popup: shows that folder (row 0, all videos, shows every folder).
 */
class PopupItemListener implements AdapterView.OnItemClickListener {
    final MyvideoActivity activity;
    final ArrayList<String> directories;
    final PopupWindow popupWindow;

    PopupItemListener(MyvideoActivity activity, ArrayList<String> directories, PopupWindow popupWindow) {
        this.activity = activity;
        this.directories = directories;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes directories directly, so the list must hold the popup's rows in the
        // same order.
        String directory = directories.get(position);
        AppUtils.setDisplayDownloadDir(activity, directory);
        activity.directoryText.setText(directory);
        popupWindow.dismiss();
        new LoadVideosTask(activity).execute(Integer.valueOf(101));
    }
}
