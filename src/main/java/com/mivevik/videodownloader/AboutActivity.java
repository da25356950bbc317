/*
 * Sets up the about screen's toolbar as the action bar with an Up arrow, and opens the privacy
 * terms through PrivacyClickListener.
 */
package com.mivevik.videodownloader;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mivevik.vda.base.BaseActivity;
import com.hw.avv.R;

/**
 * About screen with a toolbar, an Up button and the privacy terms row.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This has to come before getSupportActionBar, which returns null until an action bar is
        // set.
        setSupportActionBar(toolbar);

        setToolbarTitle(toolbar, getString(R.string.nav_about));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.tv_privacy).setOnClickListener(new PrivacyClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like Back, so it returns to whichever screen opened this one instead of starting
        // a new one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
