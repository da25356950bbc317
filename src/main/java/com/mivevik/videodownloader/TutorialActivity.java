/*
 * Shows a static tutorial page under a toolbar with an up button, then loads ads through the base
 * activity.
 */
package com.mivevik.videodownloader;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mivevik.vda.base.BaseActivity;
import com.hw.avv.R;

public class TutorialActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		setToolbarTitle(toolbar, getString(R.string.tutorial));
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		loadAds();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			// Returns true so the up press is consumed after going back, instead of also passing
			// to the superclass.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
