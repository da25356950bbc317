/*
 * Shows the browsing history as an expandable list: the groups list holds group keys and the
 * children map holds a list of WebHistory entries per key. ChildClickListener and the popup
 * handler both index it as children.get(groups.get(g)).get(c). onCreate wires the list and starts
 * LoadHistoryTask. Tapping an entry opens it, the row popup deletes or shares it, and the toolbar
 * delete action asks for confirmation through a dialog handled by ClearHistoryConfirmListener.
 */
package com.mivevik.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.mivevik.vda.adapter.HistoryActionListener;
import com.mivevik.vda.adapter.WebHistoryAdapter;
import com.mivevik.vda.base.BaseActivity;
import com.mivevik.vda.model.WebHistory;
import com.hw.avv.R;

import java.util.HashMap;
import java.util.List;

public class WebHistoryActivity extends BaseActivity implements HistoryActionListener{

	public static String ACTION_ADD_BOOKMARK = "ACTION_ADD_BOOKMARK";

	ExpandableListView listView;
	List groups;
	HashMap children;
	WebHistoryAdapter adapter;

	@Override
	public void onChildPopupClick(int groupPosition,
			final int childPosition, int item) {
		// Reads the entry before the popup closes or anything is removed, so the positions still
		// point at it.
		final WebHistory history = (WebHistory) ((List) children.get(groups.get(groupPosition)))
				.get(childPosition);
		adapter.popupWindow.dismiss();
		// Analytics labels indexed by popup item: 0 deletes the entry, 1 shares it.
		String[] titles = { "deleteWebHistory",
				"share" };
        MyApplication.getTracker().send(new EventBuilder()
                .setCategory("WebHistoryActivity").setAction("popupWindow")
                .setLabel(titles[item]).build());
		switch (item) {
		
		case 0:
			removeHistory(groupPosition, childPosition, history.getUrl());
			break;
		case 1:
			String url = history.getUrl();
			String title = history.getTitle();
			shareUrl(url, title);
			break;
		}
	}

	/**
	 * Deletes from the data store first, then from the in-memory child list, so the list stays
	 * matched to storage; the group itself remains even if its list becomes empty.
	 */
	void removeHistory(int groupPosition, int childPosition, String url) {
		MyApplication.getDataStore().deleteByUrl(url);
		((List) children.get(groups.get(groupPosition))).remove(childPosition);
		adapter.notifyDataSetChanged();
	}

	void shareUrl(String url, String title) {
		String appStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
		String text;
		// When the title equals the URL, the URL is sent once; otherwise the title goes on its own
		// line above the URL. Both end with the formatted invitation text and a store link built
		// from the package name.
		if (url.equals(title)) {
			text = url + "\n"
					+ String.format(getString(R.string.share_to_friends_text), getString(R.string.app_name)) + appStoreLink;
		} else {
			text = title + "\n" + url + "\n"
					+ String.format(getString(R.string.share_to_friends_text), getString(R.string.app_name)) + appStoreLink;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		// The chooser shows the share targets each time instead of using a saved default.
		startActivity(Intent.createChooser(intent, getString(R.string.chose_share_client)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_history);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		setToolbarTitle(toolbar, getString(R.string.action_web_history));
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		listView = (ExpandableListView) findViewById(R.id.lvExp);
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets the list expand or collapse the group as usual.
				return false;
			}
		});
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
		listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		listView.setOnChildClickListener(new ChildClickListener(this));

		new LoadHistoryTask(this).execute();
		loadAds();
	}

	private void confirmClearHistory() {
		// With no groups, a toast replaces the confirmation dialog.
		if (groups.size() <= 0) {
			Toast.makeText(this, R.string.no_web_history, Toast.LENGTH_LONG).show();
			return;
		}

		// The cancel button passes no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.delete).setMessage(R.string.delete_history)
				.setPositiveButton(R.string.ok, new ClearHistoryConfirmListener(this))
				.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_web_history, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_delete:
            MyApplication.getTracker().send(new EventBuilder()
                    .setCategory("WebHistoryActivity").setAction("toolbar")
                    .setLabel("deleteAllWebHistory").build());
			confirmClearHistory();
			break;
		default:
			// Unknown items go to the superclass; handled ones return true.
			return super.onOptionsItemSelected(item);

		}
		return true;
	}
}
