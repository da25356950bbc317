/*
 * Backs the list of finished downloads: each row shows a VideoInfo's title, date, size and
 * thumbnail, opens the video on tap and opens a shared popup of actions from its option icon. The
 * caller's list is kept by reference and changed through the insert, remove, rename and clear
 * methods, each of which refreshes the list. Thumbnails come from ThumbnailCache; on a miss an
 * AsyncTask reads the video's micro thumbnail from MediaStore, caches it under the row's URL and
 * sets it only if the image view still carries that URL as its tag. Popup choices go to the
 * hosting context through OnItemActionListener with the index of the row last opened.
 */
package com.mivevik.vda.adapter;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevik.videodownloader.MyApplication;
import com.mivevik.vda.base.ThumbnailCache;
import com.mivevik.vda.model.VideoInfo;
import com.mivevik.vda.util.Logger;
import com.hw.avv.R;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DownloadedAdapter extends BaseAdapter {

    private static final String TAG = Logger.tagOf(DownloadedAdapter.class);
    /**
     * The constructor replaces this with the caller's list, so adapter and caller share one list;
     * items are read as VideoInfo.
     */
    private ArrayList videos = new ArrayList();
    private final Context context;
    public PopupWindow popupWindow;
    /**
     * Set only when the context implements OnItemActionListener; the popup's clicks call it
     * without a check, so the host must implement it.
     */
    OnItemActionListener listener;
    /**
     * Index of the row whose option icon opened the popup; set in getView's click handler and read
     * by the popup's item clicks.
     */
    int selectedIndex;

    public DownloadedAdapter(Context context, ArrayList videos) {
        this.context = context;
        this.videos = videos;
        popupWindow = createPopupWindow();

        if (context instanceof OnItemActionListener) {
            this.listener = (OnItemActionListener) context;
        }

    }

    /**
     * Builds one popup from the popwindow_downloaded_array strings, shared by all rows. Entry 0
     * sends action code 3 and entry 1 sends code 2, each with 1 as the last argument, for the row
     * in selectedIndex; DownloadingAdapter sends other codes from its own popup. A long press on
     * an entry shows its full text as a toast.
     */
    private PopupWindow createPopupWindow() {
        final String[] array = context.getResources().getStringArray(R.array.popwindow_downloaded_array);
        ArrayAdapter adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, array);
        final PopupWindow popupWindow = new PopupWindow(this.context);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://delete
                        listener.onItemAction(3, selectedIndex, 1);
                        break;
                    case 1://share
                        listener.onItemAction(2, selectedIndex, 1);
                        break;
                }
                popupWindow.dismiss();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(context, array[position], Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        popupWindow.setFocusable(true);
        // Width in pixels; the height follows the list content.
        popupWindow.setWidth(500);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        return popupWindow;
    }


    public void clear() {
        videos.clear();
        notifyDataSetChanged();
    }

    /**
     * Skips the insert when any entry already has the same title, otherwise puts the video at the
     * top: for titles [A, B], inserting B leaves the list as is and inserting C gives [C, A, B].
     */
    public void insertVideoIfAbsent(VideoInfo videoInfo) {

        for (VideoInfo info : (ArrayList<VideoInfo>) videos) {
            if (info.getTitle().equals(videoInfo.getTitle())) {
                return;
            }
        }
        videos.add(0, videoInfo);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry whose URL matches; the loop stops right after the removal, so
     * the bound taken before it is never used past the shortened list.
     */
    public void removeVideoByUrl(String url) {
        int count = videos.size();
        for (int i = 0; i < count; i++) {
            VideoInfo info = (VideoInfo) videos.get(i);
            if (info.getUrl().equals(url)) {
                videos.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The first entry with the old URL gets path as its new URL along with the new title, so later
     * lookups by URL, including the thumbnail cache key, use path.
     */
    public void renameVideo(String url, String path, String newName) {
        Logger.log(TAG, "changeName:" + url + " " + path + " " + newName);
        int count = videos.size();
        for (int i = 0; i < count; i++) {
            VideoInfo info = (VideoInfo) videos.get(i);
            if (info.getUrl().equals(url)) {
                Logger.log(TAG, "changeName:[" + i + "]" + url + " " + path + " " + newName);
                info.setUrl(path);
                info.setTitle(newName);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Appends at the end, unlike insertVideoIfAbsent, and does not check for duplicates.
     */
    public void addVideo(VideoInfo info) {
        videos.add(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when entries are inserted at the top or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final VideoInfo video = (VideoInfo) videos.get(position);
        if (video == null) {
            return null;
        }

        //ViewHolder
        DownloadedViewHolder holder = null;
        // Row views are inflated once and reused; the holder keeps their child views so a reused
        // row skips findViewById, but every value and listener below is set again on each bind
        // because a reused view may have shown another video.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.side_downloaded_list_item, null);
            //ViewHolder --view
            holder = new DownloadedViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.option = (ImageView) convertView.findViewById(R.id.iv_option);

            //holder 存入view
            convertView.setTag(holder);
        } else {//get
            holder = (DownloadedViewHolder) convertView.getTag();
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = new File(video.getUrl()).exists() ? video.getUrl() : "http://" + video.getUrl();
                openFile(path);
            }
        });
        //日期处理
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // getTime holds epoch milliseconds as text; a non-numeric value makes parseLong throw
        // NumberFormatException. The date is formatted in the device's default locale and time
        // zone.
        Date date = new Date(Long.parseLong(video.getTime()));
        holder.time.setText(formatter.format(date));

        //size
        holder.size.setText(video.getSize());

        //Icon
        BitmapDrawable drawable = ThumbnailCache.getInstance().getDrawable(video.getUrl());

        // A cache miss shows the app's icon and loads the thumbnail off the UI thread; a hit is
        // shown at once. The tag tells a late task whether the row still shows its video.
        holder.icon.setTag(video.getUrl());
        if (drawable == null) {
            holder.icon.setImageResource(R.mipmap.logo);
            new RetrieveVideoDrawableTask(context, holder.icon).execute(video.getUrl());
        } else {
            holder.icon.setImageDrawable(drawable);
        }

        //Title
        holder.title.setText(video.getTitle());

        holder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // position is the row's index at bind time; the popup acts on it through
                // selectedIndex.
                selectedIndex = position;
                popupWindow.showAsDropDown(v);
            }
        });

        return convertView;
    }

    /**
     * 加载图标的task, 避免重复加载, 异步加载图标
     */
    private class RetrieveVideoDrawableTask extends AsyncTask<String, Void, Drawable> {

        private Context context;
        private ImageView icon;
        private String path;

        public RetrieveVideoDrawableTask(Context context, ImageView icon) {
            this.context = context;
            this.icon = icon;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // Checks the cache again on the worker thread, since another task for the same URL may
            // have filled it after getView's miss.
            BitmapDrawable drawable = ThumbnailCache.getInstance().getDrawable(params[0]);
            if (drawable == null) {
                ContentResolver cr = context.getContentResolver();

                String mediaPath = params[0];
                if (mediaPath.contains("file://")) {
                    mediaPath = mediaPath.replace("file://", "");
                }

                Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION,},
                        MediaStore.Video.Media.DATA + "=?", new String[]{mediaPath},
                        MediaStore.Video.Media.DEFAULT_SORT_ORDER + " desc");

                // Each matching row's micro thumbnail is scaled to the app icon's minimum size and
                // cached; with several rows the last non-null thumbnail is returned, and no
                // matching row leaves drawable null.
                while (cursor != null && cursor.moveToNext()) {
                    int videoId = cursor
                            .getInt(cursor
                                    .getColumnIndex(MediaStore.Video.Media._ID));

                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                            cr, videoId, MediaStore.Images.Thumbnails.MICRO_KIND,
                            null);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, MyApplication.getIconImg().getMinimumWidth(), MyApplication.getIconImg().getMinimumHeight(), false));
                        ThumbnailCache.getInstance().put(params[0], drawable);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Records which URL this task loaded so onPostExecute can compare it with the image
            // view's current tag.
            path = params[0];
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A null result, or a row reused for another video, leaves the current image in place.
            if (result != null && path.equals(icon.getTag()))
                icon.setImageDrawable(result);
        }
    }


    /**
     * Sends ACTION_VIEW with a MIME type taken from the extension of the file URI; for movie.mp4
     * the extension is mp4 and MimeTypeMap supplies the type. flv is always sent as video/x-flv.
     * When no app can handle the intent, a toast reports it instead of letting
     * ActivityNotFoundException escape.
     */
    private void openFile(String path) {
        // Open file with user selected app
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);
        Logger.log(TAG, extension + "," + type);
        if (extension.equals("flv")) {
            type = "video/x-flv";
        }
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.play_fail, Toast.LENGTH_LONG).show();
            Logger.logError(TAG, "play", e);
        }

    }
}
