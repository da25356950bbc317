/*
 * Binds MyvideoActivity's videos list into RecyclerView rows, reading the activity's displayMode,
 * selectionMode and list directly instead of holding its own copy. Mode 1 rows show the creation
 * date and size and open the menu from a more icon; other modes use the plain layout and a more
 * area. Thumbnails come from ThumbnailCache or, on a miss, from a ThumbnailLoadTask. Every bind
 * creates fresh click listeners holding the current position, so after notifyDataSetChanged the
 * captured positions match the list again. updateVideo patches an entry after a file rename.
 */
package com.mivevik.videodownloader;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivevik.vda.base.ThumbnailCache;
import com.mivevik.vda.model.VideoInfo;
import com.mivevik.vda.util.Logger;
import com.hw.avv.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
    final MyvideoActivity activity;
    VideoAdapter(MyvideoActivity a) {
        activity = a;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks an empty list, for which no holder is created
        return activity.videos.size() == 0 ? -1
                : super.getItemViewType(position);
    }

    /**
     * The layout is chosen from displayMode at creation; VideoViewHolder reads the same mode to
     * decide which views to look up, so both must agree.
     */
    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            return null;
        }
        View view;
        LayoutInflater mInflater = LayoutInflater.from(activity);
        if (activity.displayMode == 0) {
            view = mInflater.inflate(R.layout.downloaded_list_item, parent,
                    false);
        } else {
            view = mInflater.inflate(R.layout.downloaded_list_item2, parent,
                    false);
        }

        return new VideoViewHolder(this, view);
    }

    public void bindVideoViewHolder(final VideoViewHolder holder, final int pos) {
        
        final VideoInfo info = (VideoInfo) activity.videos.get(pos);

        if (info != null) {
            // Strips the folder prefix to get the file name, e.g. url "/v/clip.mp4" with folder
            // "/v" gives "clip.mp4".
            String name = info.getUrl().replace(info.getFolder() + "/", "");
            Logger.log(activity.TAG, "onBindViewHolder:" + name);
            // Splits at the last dot, so "a.b.mp4" shows "a.b" and ".mp4"; a name with no dot is
            // shown whole with an empty kind.
            if (name.contains(".")) {
                holder.nameView.setText(name.substring(0,
                        name.lastIndexOf('.')));
                holder.kindView.setText(name.substring(name.lastIndexOf('.'),
                        name.length()));
            } else {
                holder.nameView.setText(name);
                holder.kindView.setText("");
            }
            // Time and size views exist only in the mode 1 holder, so they are filled only then.
            if (activity.displayMode == 1) {
                String time = info.getTime();
                if ((time != null) && !time.isEmpty()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                            Locale.getDefault());
                    // The stored time is epoch milliseconds as text, formatted as a year-month-day
                    // date in the default locale.
                    Date date = new Date(Long.parseLong(time));
                    holder.timeView.setText(activity.getResources().getString(
                            R.string.video_list_createtime, sdf.format(date)));
                } else {
                    holder.timeView.setText("");
                }
                holder.sizeView.setText(activity.getResources().getString(
                        R.string.video_list_size, info.getSize()));
            }

            BitmapDrawable icon = ThumbnailCache.getInstance().getDrawable(
                    info.getUrl());

            // A reused row drops the last video's thumbnail; the tag tells a late task whether the
            // row still shows its video.
            holder.thumbView.setTag(info.getUrl());
            if (icon == null) {
                holder.thumbView.setImageDrawable(null);
                holder.playView.setVisibility(View.GONE);
                new ThumbnailLoadTask(activity, holder.thumbView,
                        holder.playView)
                        .execute(info.getUrl());
            } else {
                holder.thumbView.setImageDrawable(icon);
                holder.playView.setVisibility(View.VISIBLE);
            }

            // In selection mode a box shows, checked, only for entries whose isShow flag is set;
            // unselected entries hide it.
            if (activity.selectionMode) {
                holder.selectBox.setVisibility(View.VISIBLE);
                if (info.getIsShow()) {
                    holder.selectBox.setChecked(true);
                } else {
                    holder.selectBox.setChecked(false);
                    holder.selectBox.setVisibility(View.GONE);
                }

            } else {
                holder.selectBox.setVisibility(View.GONE);
            }
            
            // Mode 1 wires the more icon and other modes the more area, matching the views the
            // holder looked up.
            if (activity.displayMode == 1) {
                holder.moreView.setOnClickListener(new MoreClickListener(this, pos));
            } else {
                holder.moreLayout.setOnClickListener(new MoreLayoutClickListener(this, pos));
            }

            holder.itemView.setOnClickListener(new VideoItemClickListener(this,
                    pos, holder, info));
            
            holder.itemView.setOnLongClickListener(new VideoItemLongClickListener(
                    this, holder, info, pos));

        }

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createVideoViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int i) {
        bindVideoViewHolder(viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return activity.videos.size();
    }

    /**
     * Finds the first entry whose url equals from, swaps in the new path and title and refreshes
     * every row; no match leaves the list unchanged.
     */
    public void updateVideo(String from, String to, String newTitle) {
        for (int i = 0, N = activity.videos.size(); i < N; ++i) {
            if (((VideoInfo) activity.videos.get(i)).getUrl().equals(from)) {
                ((VideoInfo) activity.videos.get(i)).setUrl(to);
                ((VideoInfo) activity.videos.get(i)).setTitle(newTitle);
                notifyDataSetChanged();
                break;
            }
        }

    }
}
