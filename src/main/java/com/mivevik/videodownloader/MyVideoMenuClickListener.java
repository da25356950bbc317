/*
 * Closes the end-side drawer and opens MyvideoActivity with menutype set to 1, sliding the new
 * screen in from the right.
 */
package com.mivevik.videodownloader;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.hw.avv.R;

/**
 * Opens the local video library when the nav menu item is clicked.
 */
class MyVideoMenuClickListener implements View.OnClickListener {
    final MainActivity activity;
    final DrawerLayout drawer;

    MyVideoMenuClickListener(MainActivity activity, DrawerLayout drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    @Override
    public void onClick(View v) {
        drawer.closeDrawer(GravityCompat.END);
        Intent intent = new Intent(activity, MyvideoActivity.class);
        intent.putExtra("menutype", 1);
        activity.startActivity(intent);
        // Must follow startActivity directly for the slide animation to apply to this transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
