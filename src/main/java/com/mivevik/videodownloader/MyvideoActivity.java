/*
 * Lists the video files found in the download directories as a grid and lets the user play,
 * rename, share or delete them, one at a time from an item menu or several at once in a selection
 * mode. Loading runs through LoadVideosTask, started with a numeric request code. Scanning turns
 * each regular file of each directory into a VideoInfo in the videos list that the adapter shows.
 * Selection state is shared between selectionMode and selectedPositions, which holds indexes into
 * videos. Because those indexes only make sense for the current list, the batch actions rescan and
 * then reset the selection, and refresh and back clear it first.
 */
package com.mivevik.videodownloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.mivevik.vda.base.BaseActivity;
import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.GridSpec;
import com.mivevik.vda.util.Logger;
import com.mivevik.vda.model.OrientationInfo;
import com.mivevik.vda.model.VideoInfo;
import com.hw.avv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class MyvideoActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	final String TAG = Logger.tagOf(MyvideoActivity.class);
	VideoAdapter adapter;
	SwipeRefreshLayout swipeRefresh;
	/**
	 * Object kept from the previous instance across a configuration change; only its displayMode
	 * is read back.
	 */
	OrientationInfo savedState;
	/**
	 * Raw list of VideoInfo; its indexes are the positions used by the adapter, the dialogs and
	 * selectedPositions.
	 */
	ArrayList videos; // data
	RecyclerView videoList; // layout
	TextView directoryText;
	private ProgressBar loadingBar;
	/**
	 * Either 0 or 1; toggleDisplayMode flips it and onClick picks the button icon from the value
	 * before the flip.
	 */
	int displayMode = 0;
	GridLayoutManager gridLayout;
	boolean selectionMode = false;
	/**
	 * Integer indexes into videos; setSelected keeps each position at most once.
	 */
	private ArrayList selectedPositions;
	private ImageView directoryButton;
	private ImageView shareButton;
	private ImageView deleteButton;
	GridSpec gridSpec;

	/**
	 * 播放选中的视频
	 * 
	 * @param position
	 *            视频在视频列表中的位置
	 */
	void playVideo(int position) {
		// The VideoInfo url holds a local file path, set from the absolute path in scanVideos.
		String localPath = ((VideoInfo) videos.get(position)).getUrl();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File video = new File(localPath);
		Uri uri = Uri.fromFile(video);
		
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		MimeTypeMap mime = MimeTypeMap.getSingleton();//创建mime类型查询对象  
		// The type is null when the extension has no mapping, and the intent then carries only the
		// file URI.
		String type = mime.getMimeTypeFromExtension(extension);//获取文件mime类型  
		
		Logger.log(TAG, extension+","+type);
		
		// For flv the type is set explicitly rather than taken from the lookup above.
		if (extension.equals("flv")) {
			type = "video/x-flv";
		} 
		intent.setDataAndType(uri, type);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.play_fail, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * desc: share the video
	 * 
	 * @param position
	 */
	final void shareVideo(int position) {
		String localPath = ((VideoInfo) videos.get(position)).getUrl();
		File file = new File(localPath);
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// The type is always video/mp4, whatever the file's extension.
		intent.setType("video/mp4");
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.chose_share_client)));
	}

	/**
	 * Deletes the file, then its MediaStore row matched on the _data column by absolute path, and
	 * only after a successful delete removes the entry and refreshes the adapter. The list lookup
	 * runs before the try, so an out-of-range position is not caught here.
	 */
	final void deleteVideo(int position) {

		File selectedVideo = new File(((VideoInfo) videos.get(position))
				.getUrl());

		try {
			String absolutePath = selectedVideo.getAbsolutePath();
			boolean deleted = selectedVideo.delete();
			if (deleted) {
				getContentResolver().delete(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						"_data = ?", new String[] { absolutePath });

				videos.remove(position);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_LONG)
						.show();
			}

		} catch (Exception e) {
			Logger.log(TAG, "Delete video", e);
		}
	}

	/**
	 * Leaves selection mode, empties the positions, hides the action buttons and redraws. It does
	 * not clear each item's isShow flag, so callers that need that call unmarkSelectedVideos
	 * first.
	 */
	private void resetSelection() {
		selectionMode = false;
		selectedPositions.clear();
		hideSelectionButtons();
		adapter.notifyDataSetChanged();

		updateTitle();
	}

	/**
	 * 提示确认删除
	 * 
	 * @param position
	 */
	final void confirmDelete(final int position) {
		// The negative button passes a null listener, so it only closes the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.delete)
				.setMessage(R.string.delete_video)
				.setPositiveButton(R.string.ok, new DeleteConfirmListener(this, position))
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Sorting ascending makes each successful removal shift every later index down by one, which
	 * increment undoes. Example: selections {5, 2, 7} sort to 2, 5, 7. After 2 is removed, 5 is
	 * read as 4, and after that removal 7 is read as 5. A failed delete leaves the item in place,
	 * so increment does not grow.
	 */
	private void deleteSelectedVideos() {
		Collections.sort(selectedPositions);
		int increment = 0;

		for (Iterator i = selectedPositions.iterator(); i.hasNext();) {
			try {
				int position = ((Integer) i.next()).intValue() - increment;
				File selectedVideo = new File(((VideoInfo) videos.get(position))
						.getUrl());

				if (selectedVideo.delete()) {
					videos.remove(position);
					getContentResolver().delete(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							"_data = ?",
							new String[] { selectedVideo.getAbsolutePath() });
					increment++;
				} else {
					Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_LONG).show();
				}
				
			} catch (Exception e) {
				Logger.log(TAG, "Delete video", e);
			}
		}
	}
	
	final void showItemMenu(final int position) {
		// These ids and the position go to ItemMenuListener, while the labels the user sees come
		// from the resource string array.
		final String[] dialogOptionIds = {"play", "changeName", "share", "delete", "batchOperation"};
		String[] dialogOptions = getResources().getStringArray(R.array.dialog_downloaded_array);
		AlertDialog alertDialog = new AlertDialog.Builder(MyvideoActivity.this)
			.setItems(dialogOptions, new ItemMenuListener(MyvideoActivity.this,dialogOptionIds,position))
			.create();
		
        final ListView listView = alertDialog.getListView();
        // The divider is set on the dialog's list before show so it applies on first display.
        listView.setDivider(ContextCompat.getDrawable(this, R.drawable.dialog_item_divider));
        alertDialog.show();
	}
	
	private void shareSelectedVideos() {
		// URIs are collected in selection order. They are only used when more than one video is
		// selected; a single selection goes through shareVideo with ACTION_SEND.
		ArrayList uris = new ArrayList();
		for (Iterator i = selectedPositions.iterator(); i.hasNext();) {
			File selectedVideo = new File(
					((VideoInfo) videos.get((Integer) i.next()))
							.getUrl());
			uris.add(Uri.fromFile(selectedVideo));
		}

		// Callers only reach this with at least one selection, so index 0 exists.
		int position = ((Integer) selectedPositions.get(0)).intValue();
		if (selectedPositions.size() == 1) {
			shareVideo(position);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					uris);
			intent.setType("video/mp4");
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.chose_share_client)));
		}
	}

	/**
	 * Enters selection mode with this item and sets its isShow flag, which unmarkSelectedVideos
	 * later clears.
	 */
	final void selectVideo(int position) { 
		((VideoInfo) videos.get(position)).setIsShow(true);
		selectionMode = true;
		toggleSelection(position, true);
		showSelectionButtons();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示更改文件名称的弹窗
	 * 
	 * @param position
	 *            视频位置
	 */
	final void renameVideo(final int position) {
		final VideoInfo selectedVideo = (VideoInfo) videos
				.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.change_video_name));
		View dlgView = View.inflate(this, R.layout.dialog_setvideoname, null);
		final EditText videoName = (EditText) dlgView
				.findViewById(R.id.videoName);
		videoName.setText(selectedVideo.getTitle());
		// Captured right after setText, so it equals the current title that the two edit-text
		// listeners receive.
		final String selectedTitle = videoName.getText().toString();
		videoName.setOnClickListener(new EditTextSelectClickListener(this, selectedTitle));
		videoName.setOnFocusChangeListener(new EditTextFocusListener(this, selectedTitle));
		builder.setView(dlgView);
		builder.setPositiveButton(R.string.ok, new RenameConfirmListener(this, videoName, selectedVideo));
		builder.setNegativeButton(R.string.cancel, new DismissDialogClickListener(this));
		AlertDialog dlg = builder.create();
		// Asks for the soft keyboard to be visible as soon as the dialog opens.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dlg.show();
	}

	/**
	 * Reloads through LoadVideosTask with code 103; onCreate and onRefresh use 100 and 101.
	 */
	private void toggleDisplayMode() {
		displayMode = displayMode == 0 ? 1 : 0;
		new LoadVideosTask(this).execute(103);
	}

	private void showDirectoryPopup() {
		PopupWindow popupWindow = new PopupWindow(this);
		ArrayList<String> directories = new ArrayList<String>();
		// The first row is the all-videos label; the registered download directories follow.
		// PopupItemListener receives this list and the window.
		directories.add(getResources().getString(R.string.all_videos));
		directories.addAll(MyApplication.getSettingsStore().getDownloadDirs());

		ArrayAdapter directoryAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, directories);
		ListView popupView = new ListView(this);
		popupView.setAdapter(directoryAdapter);
		popupView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		popupView.setOnItemClickListener(new PopupItemListener(this, directories,popupWindow));

		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#FFEEEEEE")));
		popupWindow.setContentView(popupView);
		popupWindow.showAsDropDown(directoryButton, 0, 5);
	}

	/**
	 * Only acts when at least one button is hidden, so selecting more items does not replay the
	 * roll-in.
	 */
	final void showSelectionButtons() {
		if ((deleteButton.getVisibility() == View.GONE)
				|| (shareButton.getVisibility() == View.GONE)) {
			deleteButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);

			YoYo.with(Techniques.RollIn).duration(100L).playOn(deleteButton);
			YoYo.with(Techniques.RollIn).duration(100L).playOn(shareButton);
		}
	}

	/**
	 * Only acts when at least one button is visible.
	 */
	private void hideSelectionButtons() {
		if ((deleteButton.getVisibility() == View.VISIBLE)
				|| (shareButton.getVisibility() == View.VISIBLE)) {
			YoYo.with(Techniques.RollOut).duration(1000L).playOn(deleteButton);
			YoYo.with(Techniques.RollOut).duration(1000L).playOn(shareButton);
			deleteButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Rescans synchronously on the calling thread and replaces the list without notifying the
	 * adapter; deleteSelected and shareSelected rely on the following resetSelection to redraw.
	 */
	final void reloadVideos() {
		videos = loadVideoList();
	}

	/**
	 * 载入视频列表
	 * 
	 * @return ArrayList
	 */
	ArrayList loadVideoList() {
		ArrayList directories = new ArrayList();
		String selectedDirectory = AppUtils.getDisplayDownloadDir(this);

		if ((selectedDirectory.isEmpty())
				|| (selectedDirectory.equals(getResources().getString(
						R.string.all_videos)))) {
			directories = MyApplication.getSettingsStore().getDownloadDirs();
		} else {
			directories.add(AppUtils.getDisplayDownloadDir(this));
		}

		return scanVideos(directories);
	}

	private void updateTitle() {
		// In selection mode the count is formatted into the select_videos string, e.g. 3 selected
		// items gives that text with 3.
		if (selectionMode)
			setToolbarTitle(
					toolbar,
					String.format(getString(R.string.select_videos),
							selectedPositions.size()));
		else
			setToolbarTitle(toolbar, getString(R.string.nav_my_video));
	}

	/**
	 * Clears whichever indicator is active, the pull-to-refresh spinner or the progress bar.
	 */
	final void hideLoading() {
		if (swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}
		if (loadingBar.isShown())
			loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Each directory's entries are sorted with FileSortComparator and only regular files are kept,
	 * so subdirectories are listed but not entered. A missing or unreadable directory gives null
	 * from listFiles and is skipped. The date is stored as a millisecond string and the size is
	 * preformatted for display.
	 */
	public ArrayList scanVideos(ArrayList directories) {
		ArrayList scannedVideos = new ArrayList();
		VideoInfo videoInfo = null;
		int directoryCount = directories.size();
		for (int dir = 0; dir < directoryCount; dir++) {
			File directory = new File((String) directories.get(dir));
			File[] files = directory.listFiles();
			Logger.log("Files", "Path: " + directories.get(dir));
			if (files != null) {
				Arrays.sort(files, new FileSortComparator(this));
				Logger.log("Files", "Size: " + files.length);
				for (int i = 0; i < files.length; i++) {
					// The "temp" folder of partial downloads (see FileCache) is skipped.
					if (files[i].getName().equals("temp")) {
						continue;
					}
					File file = files[i];

					// There is no extension filter, so every regular file in the folder becomes an
					// entry.
					if (file.isFile()) {
						videoInfo = new VideoInfo(file.getName(), file.getAbsolutePath(),
								file.lastModified() + "", file.getParent(),
								AppUtils.formatSize(file.length()));

						Logger.log(TAG, videoInfo.toString());
						scannedVideos.add(videoInfo);
					}

				}
			}
		}
		return scannedVideos;
	}

	/**
	 * Reads selectedPositions, so it has to run while the positions are still there.
	 */
	public void unmarkSelectedVideos() {
		for (Iterator i = selectedPositions.iterator(); i.hasNext();) {
			int position = ((Integer) i.next()).intValue();
			((VideoInfo) videos.get(position)).setIsShow(false);
		}
	}

	public void setSelected(int position, boolean isSelected) {

		// Adding an already present position returns early, and removing an absent one does
		// nothing.
		if (isSelected) {
			for (Iterator i = selectedPositions.iterator(); i.hasNext();) {
				int index = ((Integer) i.next()).intValue();
				
				if (index == position)
					return;
			}
			selectedPositions.add(Integer.valueOf(position));
		} else {
			if (selectedPositions.indexOf(Integer.valueOf(position)) != -1) {
				// Removes by the index found with indexOf, so the call takes the element's slot
				// rather than the position value.
				selectedPositions.remove(selectedPositions
						.indexOf(Integer.valueOf(position)));
			}
		}
	}

	public void deleteSelected() {
		if (selectedPositions.size() > 0) {
			// Positions are applied to the list on screen; the folders are scanned again after.
			deleteSelectedVideos();
			reloadVideos();
			resetSelection();
		} else {
			// With nothing selected only a toast is shown and selection mode stays on.
			Toast.makeText(this, getString(R.string.choose_one_first),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deselecting the last item leaves selection mode entirely through resetSelection.
	 */
	public void toggleSelection(int position, boolean isSelected) {
		setSelected(position, isSelected);
		if (selectedPositions.size() == 0) {
			resetSelection();
		}
		updateTitle();
	}

	public void shareSelected() {
		// After the chooser is started the list is rescanned and the selection cleared, as in
		// deleteSelected.
		if (selectedPositions.size() > 0) {
			shareSelectedVideos();
			reloadVideos();
			resetSelection();
		} else {
			Toast.makeText(this, getString(R.string.choose_one_first),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onBackPressed() {
		if (selectionMode) {
			// unmarkSelectedVideos must come before resetSelection, which clears the positions it
			// reads.
			unmarkSelectedVideos();
			resetSelection();
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Each button first sends an analytics event with its own label, then performs its action.
		switch (v.getId()) {
		case R.id.iv_directory:
			MyApplication.getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("MyVideoActivity")
			.setAction("onClick")
			.setLabel("changeDirectory")
			.build());
			showDirectoryPopup();
			break;
		case R.id.iv_fab:
			MyApplication.getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("MyVideoActivity")
			.setAction("onClick")
			.setLabel("changeDisplay")
			.build());
			ImageView imgFab = (ImageView) v;
			// The icon is picked from the mode in effect before toggleDisplayMode flips it.
			if (displayMode == 0)
				imgFab.setImageResource(R.mipmap.icon_list02);
			else
				imgFab.setImageResource(R.mipmap.icon_llist01);
			toggleDisplayMode();
			break;
		case R.id.iv_share:
			MyApplication.getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("MyVideoActivity")
			.setAction("onLongClick")
			.setLabel("share")
			.build());
			shareSelected();
			break;
		case R.id.iv_delete:
			MyApplication.getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("MyVideoActivity")
			.setAction("onLongClick")
			.setLabel("delete")
			.build());
			deleteSelected();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvideo);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setToolbarTitle(toolbar, getString(R.string.nav_my_video));

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		loadAds();

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		directoryText = (TextView) findViewById(R.id.directory);
		directoryButton = (ImageView) findViewById(R.id.iv_directory);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		deleteButton = (ImageView) findViewById(R.id.iv_delete);

		directoryButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Converts the screen width to dp, e.g. 1080 px at density 3.0 gives 360. The result, with
		// 200 and 10, goes to GridSpec, whose columnCount sets the grid.
		int deviceWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
		gridSpec = new GridSpec().calculate(deviceWidth, 200, 10);

		videoList = (RecyclerView) findViewById(R.id.gridView_downloadedlist);
		gridLayout = new GridLayoutManager(this,
				gridSpec.columnCount);
		videoList.setLayoutManager(gridLayout);
		videoList.addItemDecoration(new GridSpacingDecoration(this));

		findViewById(R.id.iv_fab).setOnClickListener(this);

		adapter = new VideoAdapter(this);
		// Both lists are created before any LoadVideosTask starts, so the task and the listeners
		// never see null.
		videos = new ArrayList();
		selectedPositions = new ArrayList();
		
		String directory = AppUtils.getDisplayDownloadDir(this);
		
		// An empty stored directory is shown as the all-videos label, matching how loadVideoList
		// treats it.
		if (directory.isEmpty()) {
			directory = getString(R.string.all_videos);
		}
		
		directoryText.setText(directory);

		savedState = (OrientationInfo) getLastCustomNonConfigurationInstance();

		// A retained object means a configuration change, so the display mode is restored and
		// loading uses code 100 instead of 101.
		if (savedState != null) {
			displayMode = savedState.displayMode;
			new LoadVideosTask(this).execute(100);
		} else {
			new LoadVideosTask(this).execute(101);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Keeps only the display mode across the recreation; the video list is scanned again.
		return new OrientationInfo(displayMode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRefresh() {
		MyApplication.getTracker().send(new HitBuilders.EventBuilder()
		.setCategory("MyvideoActivity")
		.setAction("onRefresh")
		.setLabel("isSelected:"+selectionMode)
		.build());
		// The selection is cleared first because its positions would not match the reloaded list.
		if (selectionMode){
			unmarkSelectedVideos();
			resetSelection();
		}
		new LoadVideosTask(this).execute(101);
	}
}
