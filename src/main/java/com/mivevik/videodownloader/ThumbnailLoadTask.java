package com.mivevik.videodownloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.mivevik.vda.base.ThumbnailCache;

/**
 * Makes a video's thumbnail off the main thread, caches it and shows it with the play mark, unless
 * the row was reused for another video meanwhile. A file without one keeps the empty thumb.
 */
class ThumbnailLoadTask extends AsyncTask<String, Void, BitmapDrawable> {
    final MyvideoActivity activity;
    final ImageView thumbView;
    final ImageView playView;
    String path;

    ThumbnailLoadTask(MyvideoActivity activity, ImageView thumbView, ImageView playView) {
        this.activity = activity;
        this.thumbView = thumbView;
        this.playView = playView;
    }

    @Override
    protected BitmapDrawable doInBackground(String... paths) {
        path = paths[0];
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(paths[0], MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
        ThumbnailCache.getInstance().put(paths[0], drawable);
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && path.equals(thumbView.getTag())) {
            thumbView.setImageDrawable(drawable);
            playView.setVisibility(View.VISIBLE);
        }
    }
}
