/*
 * Settings screen for wifi-only downloading, the download folder and the app language, with every
 * row click routed through onClick. A folder is picked with FilePickerActivity in directory mode
 * and comes back through onActivityResult, where saveDownloadPath stores it and updates the label.
 * A language is picked in a single-choice dialog whose LanguageClickListener calls restartApp,
 * which stores the language, schedules GuideActivity to start again and ends the process.
 * downloadPath mirrors the stored folder and seeds the picker.
 */
package com.mivevik.videodownloader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.mivevik.vda.base.BaseActivity;
import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.Logger;
import com.hw.avv.R;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.util.ArrayList;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = Logger.tagOf(SettingActivity.class);
	private CheckBox wifiCheckBox;
	private TextView downloadPathView;

	/**
	 * Ties the picker launch in onClick to its result in onActivityResult.
	 */
	private final int pickerRequestCode = 1;
	private String downloadPath = "";

	private void showLanguageDialog() {
	    final String[] languages = getResources().getStringArray(R.array.languages);
        // Must stay in the same order as R.array.languages, because the index the dialog reports
        // from that array picks the code here.
        final String[] languageCodes= new String[] {"en","es", "pt", "ru", "tr", "zh", "de", "pl", "fr"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Stays 0, the first code, when the current language is not listed; a current "pt" gives
        // 2.
        int position = 0;
        for (int i = 0; i < languageCodes.length; i++) {
            if (MyApplication.language.equals(languageCodes[i])) {
                position = i;
                break;
            }
        }
        final ArrayAdapter<String> dialogAdapter = new ArrayAdapter<String>(this,
                R.layout.checked_text_view, languages);

        builder.setTitle(R.string.language_choice).setSingleChoiceItems(dialogAdapter, position,
                    new LanguageClickListener(this, languageCodes)).show();
	}

	private void saveDownloadPath(Uri uri) {
        MyApplication.getTracker().send(new EventBuilder()
                .setCategory("SettingActivity").setAction("onSelectedPath")
                .setLabel("Select Path:" + uri.getPath()).build());
		downloadPath = uri.getPath();
		AppUtils.setDownloadDir(this, downloadPath);
		downloadPathView.setText(getString(R.string.current, downloadPath));
	}

	void restartApp(String language) {
		AppUtils.setLanguage(this, language);
		Toast.makeText(this, getResources().getString(R.string.change_success), Toast.LENGTH_LONG)
				.show();
		// Schedule a relaunch shortly after exiting so the new language takes effect
		Intent launchIntent = new Intent(this, GuideActivity.class);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
		// only this launch is scheduled.
		PendingIntent intent = PendingIntent.getActivity(this, 123456, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
		// The alarm is held by the system, so it still fires after the process ends.
		System.exit(0);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == pickerRequestCode) {

			if (resultCode == Activity.RESULT_OK) {
				// A multi-choice result is saved item by item, so the last item ends up as
				// downloadPath; onClick launches the picker single-choice, which leads to the
				// getData branch.
				if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						ClipData clip = data.getClipData();

						if (clip != null) {
							for (int i = 0; i < clip.getItemCount(); i++) {
								saveDownloadPath(clip.getItemAt(i).getUri());
							}
						}
					} else {
						ArrayList<String> paths = data.getStringArrayListExtra(
								FilePickerActivity.EXTRA_PATHS);

						if (paths != null) {
							for (String path : paths) {
								saveDownloadPath(Uri.parse(path));
							}
						}
					}

				} else {
					saveDownloadPath(data.getData());
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_wifi:
            MyApplication.getTracker().send(new EventBuilder()
                    .setCategory("SettingActivity").setAction("onClick")
                    .setLabel("changeWifi").build());
			// A checkbox has already toggled when its click is delivered, so isChecked gives the
			// new state.
			AppUtils.setOnlyWifi(this, wifiCheckBox.isChecked());

			// Lets any receiver registered for this action react to the changed setting.
			sendBroadcast(new Intent("SETTING_WIFT_CHANGED"));
			break;
		case R.id.tv_downpath:
            MyApplication.getTracker().send(new EventBuilder()
                    .setCategory("SettingActivity").setAction("onClick")
                    .setLabel("changeDownloadDirectory").build());
			Intent i = new Intent(this, FilePickerActivity.class);
			i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
			i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
			// Opens in directory mode at the current folder and allows making new folders.
			i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);
			i.putExtra(FilePickerActivity.EXTRA_START_PATH, downloadPath);
			startActivityForResult(i, pickerRequestCode);

			break;
		case R.id.tv_language:
		    MyApplication.getTracker().send(new EventBuilder()
                    .setCategory("SettingActivity").setAction("onClick")
                    .setLabel("chooseLanguage").build());
			showLanguageDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		setToolbarTitle(toolbar, getString(R.string.nav_settings));
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		wifiCheckBox = (CheckBox) findViewById(R.id.cb_wifi);
		downloadPathView = (TextView) findViewById(R.id.tv_downpath);
		
		TextView languageView = (TextView) findViewById(R.id.tv_language);
		wifiCheckBox.setOnClickListener(this);
		// setChecked does not fire the click listener, so restoring the state logs nothing and
		// sends no broadcast.
		wifiCheckBox.setChecked(AppUtils.isOnlyWifi(this));
		downloadPathView.setOnClickListener(this);
		downloadPath = AppUtils.getDownloadDir(this);
		downloadPathView.setText(getString(R.string.current, downloadPath));
		languageView.setOnClickListener(this);
		// Formats the locale's string form, such as "en_US", not a language name.
		Locale locale = getResources().getConfiguration().locale;
        languageView.setText(getString(R.string.current, locale));
        loadAds();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// After going back, the home item still reaches the superclass.
		return super.onOptionsItemSelected(item);
	}
}
