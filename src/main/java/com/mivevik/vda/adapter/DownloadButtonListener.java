/*
 * Click handler for a downloading row's download icon: it marks the item as downloading, then
 * below 100 percent hides the icon so that DownloadingAdapter.getView sends the save request on
 * completion, or at 100 percent asks DownloadService to save at once.
 */
package com.mivevik.vda.adapter;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.vda.download.entities.FileInfo;
import com.mivevik.vda.download.services.DownloadService;
import com.mivevik.vda.util.Logger;

class DownloadButtonListener implements View.OnClickListener {
    final DownloadingAdapter adapter;
    /**
     * Row index taken when the row was bound; the click reads the adapter's list at this index, so
     * it expects the list not to have shifted since.
     */
    final int position;
    final FileInfo info;

    DownloadButtonListener(DownloadingAdapter adapter, int position, FileInfo info) {
        this.adapter = adapter;
        this.position = position;
        this.info = info;
    }

    @Override
    public void onClick(View v) {

        ((FileInfo) adapter.downloads.get(position)).setIsDownload(true);
        // finished is read as a percentage, as in DownloadingAdapter.getView.
        if (info.getFinished() < 100) {
            Logger.log(DownloadingAdapter.TAG, "SAVE 1 " + info);
            info.setIsShow(false);
            ((FileInfo) adapter.downloads.get(position)).setIsShow(false);
        } else {
            Logger.log(DownloadingAdapter.TAG, "SAVE 2 " + info);
            Intent intent = new Intent(adapter.context, DownloadService.class);
            intent.setAction("ACTION_SAVED");
            intent.putExtra("fileInfo", info);
            adapter.context.startService(intent);
        }
        adapter.notifyDataSetChanged();

        // The analytics event is sent for every tap, whichever branch ran.
        adapter.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("MainActivity")
                .setAction("DownloadingAdapter")
                .setLabel("download")
                .build());

    }
}
