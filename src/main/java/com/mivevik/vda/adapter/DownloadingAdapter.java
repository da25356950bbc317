/*
 * Backs the list of active downloads: each row shows a FileInfo's name, extension, progress bar
 * and downloaded size, with a download icon handled by DownloadButtonListener and a shared popup
 * of actions on tap. Progress arrives through updateProgress, which updates the matching item by
 * id and refreshes the list. The item's finished value is read as a percentage; when a row whose
 * icon is hidden is bound at 100, getView asks DownloadService to save the file. Popup choices go
 * to the hosting context's OnItemActionListener and are logged to the application's tracker.
 */
package com.mivevik.vda.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivevik.videodownloader.MyApplication;
import com.mivevik.vda.download.entities.FileInfo;
import com.mivevik.vda.download.services.DownloadService;
import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.FileNameUtils;
import com.mivevik.vda.util.Logger;
import com.hw.avv.R;

import java.util.ArrayList;

public class DownloadingAdapter extends BaseAdapter {

    /**
     * Package-private, like downloads, context and tracker, because DownloadButtonListener reads
     * them directly.
     */
    final static String TAG = Logger.tagOf(DownloadingAdapter.class);

    /**
     * The constructor replaces this with the caller's list, so both share it; items are read as
     * FileInfo.
     */
    ArrayList downloads = new ArrayList();

    final Context context;

    public PopupWindow popupWindow;
    OnItemActionListener listener;
    int selectedIndex;

    Tracker tracker;


    public DownloadingAdapter(Context context, ArrayList downloads) {
        this.context = context;
        this.downloads = downloads;
        // tracker is still null while the popup is built; its click handler reads tracker only
        // later, after initTracker has run.
        popupWindow = createPopupWindow();

        initTracker();

        if (context instanceof OnItemActionListener) {
            this.listener = (OnItemActionListener) context;
        }
    }

    // Create popup window
    private PopupWindow createPopupWindow() {
        // Entry 0 sends action code 1 and entry 1 sends code 0, each with 2 as the last argument,
        // for selectedIndex; each choice is first logged to analytics with the entry's text as
        // label.
        final String[] array = context.getResources().getStringArray(R.array.dialog_video_array);
        ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, array);
        final PopupWindow popupWindow = new PopupWindow(this.context);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("MainActivity")
                        .setAction("DownloadingAdapter")
                        .setLabel(array[position])
                        .build());

                switch (position) {
                    case 0://delete
                        listener.onItemAction(1, selectedIndex, 2);
                        break;
                    case 1://share
                        listener.onItemAction(0, selectedIndex, 2);
                        break;
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(400);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        return popupWindow;
    }


    protected void initTracker() {
        tracker = MyApplication.getTracker();
    }


    /**
     * Updates the first item with the given id: finished takes loaded cast to int, and length is
     * set only while it is still 0 and size is positive. With length 0 and size 2048 it becomes
     * 2048, and a later size of 4096 leaves it at 2048. An unknown id changes nothing and skips
     * the refresh.
     */
    public void updateProgress(int id, long loaded, long size) {
        int count = downloads.size();

        for (int i = 0; i < count; i++) {
            FileInfo info = (FileInfo) downloads.get(i);
            if (info.getId() == id) {
                info.setFinished((int) loaded);
                if (info.getLength() == 0 && size > 0) {
                    info.setLength(size);
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileInfo item = (FileInfo) downloads.get(position);

        //ViewHolder
        DownloadingViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.side_downloading_list_item, null);
            //ViewHolder
            holder = new DownloadingViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
            holder.name = (TextView) convertView.findViewById(R.id.task_name);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.task_icon);
            holder.info = (TextView) convertView.findViewById(R.id.task_info);
            holder.download = (ImageView) convertView.findViewById(R.id.task_download);
            holder.format = (TextView) convertView.findViewById(R.id.task_format);

            convertView.setTag(holder);
        } else {
            holder = (DownloadingViewHolder) convertView.getTag();
        }
        holder.name.setText(item.getFileName());
        holder.format.setText(FileNameUtils.getExtension(item.getFileName()));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedIndex = position;
                popupWindow.showAsDropDown(v);

            }
        });

        // A new listener on each bind carries the current position and item, since the view may be
        // reused for another row.
        holder.download.setOnClickListener(new DownloadButtonListener(this, position, item));
        if (item.getIsDownload()) {
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.progress.setVisibility(View.GONE);
        }
        if (item.getIsShow()) {
            holder.download.setVisibility(View.VISIBLE);
        } else {
            holder.download.setVisibility(View.GONE);
        }
        holder.progress.setProgress(item.getFinished());

        // Downloaded bytes are estimated from the percentage: length 2,000,000 at 25 gives
        // 500,000, formatted by AppUtils.formatSize; rows not yet downloading show only the total.
        if (item.getIsDownload()) {
            holder.info.setText(context.getString(R.string.download_manager_info,
                    AppUtils.formatSize(item.getLength() * item.getFinished() / 100),
                    AppUtils.formatSize(item.getLength())));
        } else {
            holder.info.setText(context.getString(R.string.download_manager_info_un,
                    AppUtils.formatSize(item.getLength())));
        }
        // Runs on every bind that finds the icon hidden at 100, which is how a download started
        // from the icon gets its save request after updateProgress reaches 100.
        if (!item.getIsShow() && item.getFinished() == 100) {
            Logger.log(TAG, "SAVE 3 " + item);
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("ACTION_SAVED");
            intent.putExtra("fileInfo", item);
            context.startService(intent);
        }

        return convertView;
    }
}
