/*
 * Runs an in-app browser that catches media URLs reported by page scripts, queues them as
 * downloads in DownloadService, and lists queued and finished videos in side drawers. onCreate
 * builds the views, sets up the WebView with a JavaScript bridge, opens any URL passed in the
 * launch intent, registers three broadcast receivers and binds two list adapters. Bridge calls
 * funnel into handleVideoSource, then downloadVideo builds a timestamped file name and sends
 * ACTION_START to the service. The shared MyApplication.pendingVideos list feeds the downloading
 * adapter, the toolbar download icon, the empty tip and the hint button. onDestroy tells the
 * service to remove all work and resets that list.
 */
package com.mivevik.videodownloader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevik.vda.adapter.DownloadedAdapter;
import com.mivevik.vda.adapter.DownloadingAdapter;
import com.mivevik.vda.adapter.ListViewForScroll;
import com.mivevik.vda.adapter.OnItemActionListener;
import com.mivevik.vda.base.BaseActivity;
import com.mivevik.vda.download.data.DownloadCleaner;
import com.mivevik.vda.download.entities.FileInfo;
import com.mivevik.vda.download.services.DownloadService;
import com.mivevik.vda.model.VideoInfo;
import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.ClipboardHelper;
import com.mivevik.vda.util.FileNameUtils;
import com.mivevik.vda.util.Logger;
import com.hw.avv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Serves as the click listener for the error layout and as the item-action callback for both
 * lists, which are told apart by the type argument.
 */
public class MainActivity extends BaseActivity
        implements View.OnClickListener, OnItemActionListener {

    static boolean pageFinished;
    static boolean networkConnected;

    static final String LOG_TAG = Logger.tagOf(MainActivity.class);

    WebView webView;
    String lastTitle;

    /**
     * These flags are static, so their values outlive a single activity instance. downloadVideo
     * sends ACTION_START directly only when onMobileData is false or the Wi-Fi-only setting is
     * off.
     */
    static boolean onMobileData = false;
    static boolean wifiResumeDue = true;
    static boolean mobileDataAllowed = true;
    static boolean mobileResumeDue = true;
    MenuItem downloadMenuItem;
    private RelativeLayout webLayout;
    private RelativeLayout bookmarkLayout;
    private ListViewForScroll downloadingList;
    private ListViewForScroll downloadedList;
    DownloadingAdapter downloadingAdapter;
    DownloadedAdapter downloadedAdapter;
    private TextView emptyDownloadingView;
    private Handler mainHandler;
    private Button hintButton;
    private FrameLayout webContainer;

    /**
     * onClick reloads this URL when the error layout is tapped, not failedUrl.
     */
    String errorUrl = "about:blank";

    LinearLayout errorLayout;
    /**
     * showLoadError sets this, together with failedUrl, when a page whose URL does not contain
     * youtube.com fails to load.
     */
    boolean loadFailed = false;
    private TextView moreButton;

    String failedUrl = "";

    /**
     * The language query value is read once, when the activity object is constructed.
     */
    String noteUrl = "http://app.example/avd/youtube/note.html?lan="+MyApplication.language;

    /**
     * Holds the last accepted media URL. handleVideoSource ignores a report whose URL equals it,
     * so the same source reported twice in a row is queued once.
     */
    private String videoUrl = "";
    private String videoTitle = "";
    private boolean isFirstLoad = false;

    /**
     * Eleven icons indexed by the pending count. updateDownloadIcon clamps counts above 9 to index
     * 10, so 3 pending picks the fourth entry and 14 pending picks the last.
     */
    private int[] downloadIcons = {
            R.mipmap.icon_down_1, R.mipmap.icon_down_1s1, R.mipmap.icon_down_1s2,
            R.mipmap.icon_down_1s3, R.mipmap.icon_down_1s4, R.mipmap.icon_down_1s5,
            R.mipmap.icon_down_1s6, R.mipmap.icon_down_1s7, R.mipmap.icon_down_1s8,
            R.mipmap.icon_down_1s9, R.mipmap.icon_down_1s10};

    private HashMap headerCache = new HashMap<String,String>();
    /**
     * Start page. handleSwitchMode can replace it with a URL from the launch intent, and onResume
     * loads whatever it holds when the WebView has no page.
     */
    private String URL = "https://vimeo.com/";

    /* Broadcast receiver for download state updates */
    BroadcastReceiver downloadReceiver = new FileActionReceiver(this);
    /**
     * Each receiver is built with this activity. All three are registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
    BroadcastReceiver wifiSettingReceiver = new WifiSettingReceiver(this);
    /**
     * handleVideoSource sends message 3 to this handler when a reported URL cleans to an empty
     * string.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new UiHandler(this);

    public ProgressBar loadingProgress;
    public TextView toolbarTitle;

    /**
     * A failing URL that contains youtube.com is replaced by the note page and the error view
     * stays hidden. Any other URL, null included, blanks the WebView, records the failure and
     * shows the tappable error layout.
     */
    void showLoadError(int errorCode, String description, String failedUrl) {
        if (failedUrl != null && failedUrl.contains("youtube.com")) {
            // Load the note page for YouTube URLs
            String lang = FileNameUtils.defaultIfEmpty(MyApplication.language,"");
            webView.loadUrl(noteUrl);
            Logger.debug("lang","lang"+lang);
            this.resetToolbarTitle();
        } else {
            // Drops the back history and blanks the page that sits behind the error layout.
            clearWebView();
            loadFailed = true;
            this.failedUrl = failedUrl;

            Logger.error(LOG_TAG, "onReceivedError url:" + failedUrl + " error:" + errorCode + "[" + description + "]");

            errorLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * share.
     * @param videoInfo video info
     */
    private void shareVideo(VideoInfo videoInfo) {
        // The video's URL is treated as a local path, so the share intent carries a file URI and
        // always declares video/mp4, whatever the actual container is.
        Uri uri = Uri.fromFile(new File(videoInfo.getUrl()));

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/mp4");

        startActivity(Intent.createChooser(intent, getResources().getString(R.string.chose_share_client)));
    }

    /**
     * Each call starts a new VimeoUrlFetchThread for the given id and returns at once.
     */
    void fetchVimeoVideo(String videoId) {
        new VimeoUrlFetchThread(this, videoId).start();
    }

    /**
     * Returns false and shows the settings dialog only when show is true and the Wi-Fi-only
     * setting is on. Otherwise it returns true without a dialog. A null show throws when unboxed.
     */
    boolean confirmMobileDownload(Boolean show) {
        Boolean isDownload = true;
        if (show && AppUtils.isOnlyWifi(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.remind))
                    .setMessage(getString(R.string.toast_download_onlywifi))
                    .setPositiveButton(getString(R.string.go_to_set), new OpenSettingsClickListener(this))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show();
            isDownload = false;
        }
        return isDownload;
    }

    /**
     * Deletion runs only from the positive button's listener; the cancel button just closes the
     * dialog.
     */
    private void confirmDelete(final VideoInfo videoInfo) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_video)
                .setPositiveButton(R.string.ok, new DeleteVideoClickListener(this, videoInfo))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Linear scan of pendingVideos by exact URL string. True means the URL is not queued, so an
     * empty list gives true. Entries that finished but are still in the list count as present.
     */
    private boolean isNotDownloaded(String url) {
        boolean result = true;
        for (FileInfo fileInfo : MyApplication.pendingVideos) {
            if (url.equals(fileInfo.getUrl())) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * play video.
     * @param videoUrl video url
     */
    private void playVideo(String videoUrl) {
        // Any string starting with http is parsed as a URI. Anything else is taken as a file path.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = videoUrl.startsWith("http")
                ? Uri.parse(videoUrl)
                : Uri.fromFile(new File(videoUrl));

        // flv and webm are set by hand whatever the map answers. A null or empty lookup, for
        // example for an empty extension or one with no mapping, falls back to video/mp4.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Logger.debug(LOG_TAG, "mimeType after:" + extension + "," + mimeType);

        if (extension.equals("flv")) {
            mimeType = "video/x-flv";
        } else if (extension.equals("webm")) {
            mimeType = "video/webm";
        } else if (mimeType == null || mimeType.isEmpty()) {
            mimeType = "video/mp4";
        }

        Logger.debug(LOG_TAG, "mimeType before:" + extension + "," + mimeType);
        intent.setDataAndType(uri, mimeType);
        // With no app able to handle the intent, startActivity throws ActivityNotFoundException.
        // The toast is shown in its place.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            Toast.makeText(this, R.string.play_fail, Toast.LENGTH_LONG).show();
            Logger.logError(LOG_TAG, "play", ane);
        }
    }

    /**
     * Prefills the current title. The text read back from the field is handed to both field
     * listeners as oldName.
     */
    private void showRenameDialog(VideoInfo videoInfo) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.change_video_name));

        View view = View.inflate(this, R.layout.dialog_setvideoname, null);
        EditText videoName = (EditText) view.findViewById(R.id.videoName);
        videoName.setText(videoInfo.getTitle());
        String oldName = videoName.getText().toString();
        videoName.setOnClickListener(new EditTextSelectClickListener(this, oldName));
        videoName.setOnFocusChangeListener(new EditTextFocusListener(this, oldName));

        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new RenameVideoClickListener(this, videoName, videoInfo));
        builder.setNegativeButton(R.string.cancel, new DismissDialogClickListener(this));

        Dialog dialog = builder.create();
        // Asks for the soft keyboard to be shown as soon as the dialog window opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
    }

    /**
     * The web and bookmark layouts are toggled as a pair, so only one is visible. Showing
     * bookmarks also resets the toolbar title.
     */
    private void showBookmarkPage(boolean show) {
        if (show) {
            webLayout.setVisibility(View.GONE);
            bookmarkLayout.setVisibility(View.VISIBLE);

            this.resetToolbarTitle();
        } else {
            webLayout.setVisibility(View.VISIBLE);
            bookmarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * init views.
     */
    private void initViews() {
        // Must run before setupWebView and handleSwitchMode, because it creates webView and
        // toolbarTitle, which both of them use.
        setupDrawer("", false);

        // Opens the favicon store in a private app directory named icons.
        WebIconDatabase.getInstance().open(getDir("icons", Context.MODE_PRIVATE).getPath());

        navigationView.getMenu().getItem(0).setChecked(true);
        ScrollView scrollView = (ScrollView) findViewById(R.id.srcollview);
        scrollView.smoothScrollTo(0, 0);

        webContainer = (FrameLayout) findViewById(R.id.web_container);
        // The WebView is created in code and added to the container, which lets onDestroy detach
        // it before destroying it.
        webView = new WebView(this);
        webContainer.addView(webView);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        hintButton = (Button) findViewById(R.id.hintBtn);
        webLayout = (RelativeLayout) findViewById(R.id.rl_web);
        bookmarkLayout = (RelativeLayout) findViewById(R.id.rl_bookmark);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        loadingProgress = (ProgressBar) findViewById(R.id.pb_loading);

        errorLayout.setOnClickListener(this);

        // more
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        moreButton = (TextView) findViewById(R.id.more);
        MyVideoMenuClickListener clickListener = new MyVideoMenuClickListener(this, drawer);
        moreButton.setOnClickListener(clickListener);

        downloadingList = (ListViewForScroll) findViewById(R.id.downloading_list);
        downloadedList = (ListViewForScroll) findViewById(R.id.downloaded_list);

        emptyDownloadingView = (TextView) findViewById(R.id.tv_empty_downloading);

        View reload = findViewById(R.id.reload);
        reload.setOnClickListener(new ReloadClickListener(this));
    }

    /**
     * Only switchMode 1 with an http or https URL takes effect. A null or non-network URL fails
     * URLUtil.isNetworkUrl. An accepted URL also replaces URL, so onResume reloads it when the
     * WebView has no page.
     */
    private void handleSwitchMode() {
        // Open the url passed with switchMode 1
        Intent intent = getIntent();
        int switchMode = intent.getIntExtra("switchMode", 0);
        String url = intent.getStringExtra("url");
        if (switchMode == 1 && URLUtil.isNetworkUrl(url)) {
            showBookmarkPage(false);
            URL = url;
            webView.loadUrl(url);
            toolbarTitle.setText(url);
        }
    }

    /**
     * Sets up scripting, zoom, storage and cache, attaches the clients and then loads URL.
     * Whatever handleSwitchMode loads afterwards takes over.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        BitmapFactory.decodeResource(getResources(), R.mipmap.logo);
        // Bound to the calling thread's looper; onCreate calls this on the main thread.
        mainHandler = new Handler(Looper.myLooper());

        webView.getSettings().setJavaScriptEnabled(true);
        // Sends a fixed mobile browser user-agent string instead of the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; en-us; Nexus 5 Build/JOP40D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/42.0.2307.2 Mobile Safari/537.36");
        // Exposes this activity to page scripts as VDAJSInterface. On API 17 and later, pages can
        // call only the methods marked @JavascriptInterface.
        webView.addJavascriptInterface(this, "VDAJSInterface");

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.requestFocus(View.FOCUS_DOWN);

        // Page events go to MainWebViewClient and load progress goes to WebProgressChromeClient;
        // both are built with this activity.
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new WebProgressChromeClient(this));
        webView.loadUrl(URL);
    }

    /**
     * set lists.
     */
    private void setupLists() {
        // The downloading adapter is given the shared pendingVideos list. The downloaded adapter
        // starts with a new empty list.
        downloadingAdapter = new DownloadingAdapter(this, MyApplication.pendingVideos);
        downloadingList.setAdapter(downloadingAdapter);
        downloadingList.setEmptyView(emptyDownloadingView);

        downloadedAdapter = new DownloadedAdapter(this, new ArrayList<VideoInfo>());
        downloadedList.setAdapter(downloadedAdapter);

        // A Handler created on the main thread, so StartWorkerRunnable runs there 1200 ms later.
        new Handler().postDelayed(new StartWorkerRunnable(this), 1200);
    }

    /**
     * ACTION_START and ACTION_REMOVE are also the action names this activity sends to
     * DownloadService.
     */
    private void registerDownloadReceiver() {
        IntentFilter filters = new IntentFilter();
        filters.addAction("ACTION_START");
        filters.addAction("ACTION_UPDATE");
        filters.addAction("ACTION_FINISH");
        filters.addAction("ACTION_REMOVE");
        filters.addAction("ACTION_SAVED");
        registerReceiver(downloadReceiver, filters);
    }

    /**
     * CONNECTIVITY_ACTION is delivered on newer platforms only to receivers registered at runtime,
     * as this one is.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Sends one ACTION_STOP carrying every entry whose finished value is not 100; an empty list
     * sends nothing. The entries stay in pendingVideos, so resumeAllDownloads later picks the same
     * unfinished set.
     */
    final void pauseAllDownloads() {
        if (MyApplication.pendingVideos.size() > 0) {
            ArrayList<FileInfo> pauseList = new ArrayList<FileInfo>();
            for (FileInfo pendingVideo : MyApplication.pendingVideos) {
                if (pendingVideo.getFinished() != 100) {
                    pauseList.add(pendingVideo);
                }
            }

            Logger.debug(LOG_TAG, "STOP_RESTART pauseAll");
            Intent intent = new Intent(MainActivity.this, DownloadService.class);
            intent.setAction("ACTION_STOP");
            // The list travels as a Serializable extra, so every FileInfo in it must be
            // serializable at runtime.
            intent.putExtra("fileInfos", pauseList);
            startService(intent);
        }
    }

    /**
     * Mirrors pauseAllDownloads: the same unfinished entries go out as one ACTION_START with
     * isRestart set to true.
     */
    final void resumeAllDownloads() {
        if (MyApplication.pendingVideos.size() > 0) {
            ArrayList<FileInfo> restartInfos = new ArrayList<FileInfo>();
            for (FileInfo pendingVideo : MyApplication.pendingVideos) {
                if (pendingVideo.getFinished() != 100) {
                    restartInfos.add(pendingVideo);
                }
            }

            Logger.debug(LOG_TAG, "STOP_RESTART restartAll");
            Intent intent = new Intent(MainActivity.this, DownloadService.class);
            intent.setAction("ACTION_START");
            intent.putExtra("isRestart", true);
            intent.putExtra("fileInfos", restartInfos);
            startService(intent);
        }
    }

    /**
     * Only broadcasts with the exact action SETTING_WIFT_CHANGED reach wifiSettingReceiver.
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SETTING_WIFT_CHANGED");
        registerReceiver(wifiSettingReceiver, intentFilter);
    }


    /**
     * downloadMenuItem is assigned in onCreateOptionsMenu, so this method must not run before the
     * menu exists.
     */
    final void updateDownloadIcon() {
        int iconIndex = MyApplication.pendingVideos.size();
        if (iconIndex > 9) {
            iconIndex = 10;
        }
        downloadMenuItem.setIcon(getResources().getDrawable(downloadIcons[iconIndex]));
    }

    /**
     * Below API 18, clearView blanks the page. From API 18 on, about:blank is loaded instead and
     * the toolbar title is reset.
     */
    private void clearWebView() {
        webView.clearHistory();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
            this.resetToolbarTitle();
        }
    }

    /**
     * download video.
     */
    private void downloadVideo() {

        // The base name is the page title, or, when the title is empty, a name guessed from the
        // URL.
        String rawTitle = FileNameUtils.defaultIfEmpty(videoTitle, URLUtil.guessFileName(videoUrl, null,null));
        String extension = FileNameUtils.getExtension(rawTitle);
        Logger.debug(LOG_TAG, "downloadVideo fileName:" + rawTitle + " extension:" + extension);

        String title = "";
        // When the title yields no extension, the extension is taken from the name guessed from
        // the URL, with mp4 as the last fallback, and appended after a dot.
        if (extension.isEmpty()) {
            // 截取文件名扩展名
            extension = FileNameUtils.getExtension(URLUtil.guessFileName(videoUrl, null, null));
            Logger.debug(LOG_TAG, "downloadVideo extension:" + extension);
            if (extension.isEmpty()) {
                extension = "mp4";
            }
            title = rawTitle + "." + extension;
        } else {
            title = rawTitle;
        }
        // Every occurrence of the dot and extension is rewritten with the normalized extension
        // before the name is sanitized.
        title = title.replace("." + extension, "." + FileNameUtils.normalizeExtension(extension));
        title = FileNameUtils.sanitizeFileName(title);

        Calendar calendar = Calendar.getInstance();
        // Puts a timestamp before the extension by replacing the dot and extension with an
        // underscore, then year, month (Calendar months count from 0, hence the plus 1), day,
        // hour, minute and second, then the extension. Fields are not zero-padded, so 9:05:07 adds
        // 957.
        title = title.replace("."+extension, "_"+calendar.get(Calendar.YEAR)
            +(calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DAY_OF_MONTH)
            + calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE)
            + calendar.get(Calendar.SECOND)+"."+extension);

        // New entry with zero progress and an id from AppUtils.incrementCounter. onItemAction
        // later finds entries by this id.
        FileInfo fileInfo = new FileInfo(title, 0, AppUtils.incrementCounter(), 0, videoUrl);
        // A URL already in pendingVideos is not queued again.
        if (isNotDownloaded(videoUrl)) {
            // The entry is added through runOnUiThread because this method can be reached from the
            // script bridge thread.
            runOnUiThread(new AddFileInfoTask(this, fileInfo));

            // On mobile data with the Wi-Fi-only setting on, the entry is listed but no
            // ACTION_START is sent.
            if (!onMobileData || !AppUtils.isOnlyWifi(this)) {
                Logger.debug(LOG_TAG, "downloadVideo" + fileInfo);
                Intent intent = new Intent(MainActivity.this, DownloadService.class);
                intent.setAction("ACTION_START");
                intent.putExtra("fileInfo", fileInfo);
                startService(intent);
            }
        }
    }

    /**
     * Shows the hint only when something is pending and the hint is hidden. Opening the download
     * drawer hides it again.
     */
    final void showHintButton() {
        if (MyApplication.pendingVideos.size() > 0 && hintButton.getVisibility() == View.GONE) {
            hintButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the empty view by hand from the pendingVideos size, in addition to setEmptyView.
     */
    final void updateEmptyTip() {
        if (MyApplication.pendingVideos.size() > 0) {
            Logger.debug(LOG_TAG, "showDownloadingEmptyTip hide");
            emptyDownloadingView.setVisibility(View.GONE);
        } else {
            Logger.debug(LOG_TAG, "showDownloadingEmptyTip show");
            emptyDownloadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the title text and puts the web icon on its left. LOLLIPOP and later use the themed
     * getDrawable overload.
     */
    final void resetToolbarTitle() {
        toolbarTitle.setText("");
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           drawable = getResources().getDrawable(R.mipmap.pic_web1,this.getTheme());
        } else {
            drawable = getResources().getDrawable(R.mipmap.pic_web1);
        }
        toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Type 1 is the downloaded list, with actions 0 play, 1 rename, 2 share and 3 delete. Type 2
     * is the downloading list, with 0 copy URL, 1 remove and 2 restart. Either type first
     * dismisses that adapter's popup. An unknown action only dismisses the popup, and any other
     * type does nothing.
     */
    @Override
    public void onItemAction(int action, int position, int type) {
        Logger.debug(LOG_TAG, "position:" + action + " parent:" + position+" type:" + type);
        if (type == 1) {
            VideoInfo videoInfo = (VideoInfo) downloadedAdapter.getItem(position);
            downloadedAdapter.popupWindow.dismiss();

            switch (action) {
                case 0:
                    playVideo(videoInfo.getUrl());
                    break;
                case 1:
                    showRenameDialog(videoInfo);
                    break;
                case 2:
                    shareVideo(videoInfo);
                    break;
                case 3:
                    confirmDelete(videoInfo);
                    break;
                default:
                    break;
            }
        } else if (type == 2) {
            FileInfo fileInfo = (FileInfo) downloadingAdapter.getItem(position);
            downloadingAdapter.popupWindow.dismiss();

            switch (action) {
                case 0:
                    ClipboardHelper clipboardHelper = new ClipboardHelper();
                    if (clipboardHelper.copyToClipboard(this, fileInfo.getUrl())) {
                        Toast.makeText(MainActivity.this,
                            getString(R.string.copy_success), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this,
                            getString(R.string.copy_fail), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    Logger.debug(LOG_TAG, "delete bug:" + fileInfo);
                    int mainItemSize = MyApplication.pendingVideos.size();
                    // Removes the first entry with the same id and refreshes the list, the icon
                    // and the empty tip. ACTION_REMOVE is sent to the service even when no entry
                    // matched.
                    for (int i = 0; i < mainItemSize; i++) {
                        if (MyApplication.pendingVideos.get(i).getId() == fileInfo.getId()) {
                            Logger.debug(LOG_TAG, "delete bug:" + fileInfo.getId());
                            MyApplication.pendingVideos.remove(i);
                            downloadingAdapter.notifyDataSetChanged();
                            updateDownloadIcon();
                            updateEmptyTip();
                            break;
                        }
                    }
                    Intent intent = new Intent(this, DownloadService.class);
                    intent.setAction("ACTION_REMOVE");
                    intent.putExtra("fileInfo", fileInfo);
                    startService(intent);
                    break;
                case 2:
                    Logger.debug(LOG_TAG, "refresh:" + fileInfo);
                    // Restart begins with ACTION_STOP for this one entry. DelayedMessageTask is
                    // then run on a new thread with the same entry.
                    Intent restartIntent = new Intent(this, DownloadService.class);
                    restartIntent.setAction("ACTION_STOP");
                    ArrayList<FileInfo> restartInfos = new ArrayList<>();
                    restartInfos.add(fileInfo);
                    restartIntent.putExtra("fileInfos", restartInfos);
                    startService(restartIntent);
                    Thread thread = new Thread(new DelayedMessageTask(this, fileInfo));
                    thread.start();
                    break;
                default:
            }
        }
    }

    /**
     * Skips a repeat of the last URL, any URL containing blob, and any title containing "Vimeo,"
     * with the comma. An accepted URL is cleaned and stored with its title, then queued. A URL
     * that AppUtils.isVideoUrl accepts is also opened in a player.
     */
    public void handleVideoSource(String url, String title) {
        // 成功解析后判断是否已经下载,处理特殊的地址，blob类型的视频或者Vimeo视频地址
        if (videoUrl.equals(url) || url.contains("blob") || title.contains("Vimeo,")) {
            return;
        }

        videoUrl = FileNameUtils.cleanUrl(url);
        videoTitle = title;
        Logger.debug(LOG_TAG, "videoAudioHandle:" + videoUrl + " title:" + title );
        // When the URL cleans to an empty string, nothing is queued or stored beyond the empty
        // videoUrl.
        if (!videoUrl.isEmpty()) {
            downloadVideo();
            if (AppUtils.isVideoUrl(videoUrl)) {
                playVideo(videoUrl);
            }
        } else {
            // Page scripts and the Vimeo fetch report from background threads: the toast is shown on the UI thread.
            uiHandler.obtainMessage(3).sendToTarget();
        }

    }

    /**
     * Dispatches the event first. Then, if an EditText had focus before, it clears that focus and
     * hides the keyboard when a finger lifts outside the field.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();// 获取当前被选中的editText
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into the field's parent coordinates. For example, with the
            // field's left at 40, its screen x at 100 and a touch at raw x 90, x is 90 + 40 - 100
            // = 30, which is below 40, so the touch is outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP
                && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Four bridge entry points that are handled alike. Pages may call any of them, and each
     * forwards to handleVideoSource on the bridge thread.
     */
    @JavascriptInterface
    public void onAudioSourcesItercept(String src, String title) {
       handleVideoSource(src, title);
    }

    @JavascriptInterface
    public void onAudioSrcItercept(String src, String title) {
        handleVideoSource(src, title);
    }

    @JavascriptInterface
    public void onVideoSourcesItercept(String src, String title) {
        handleVideoSource(src, title);
    }

    @JavascriptInterface
    public void onVideoSrcItercept(String src, String title) {
        handleVideoSource(src, title);
    }

    /**
     * Order: close the left drawer, then the right drawer, then use web history. With no history,
     * the first Back shows bookmarks and the next one leaves. With history, AppUtils.canGoBack
     * decides between stepping back and clearing history to show bookmarks.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else if (!webView.canGoBack()) {
            if (!bookmarkLayout.isShown()) {
                showBookmarkPage(true);
            } else {
                super.onBackPressed();
            }
        } else if (AppUtils.canGoBack(webView.copyBackForwardList())) {
            // 判断是否可以返回
            webView.goBack();
        } else {
            webView.clearHistory();
            showBookmarkPage(true);
        }
    }

    /**
     * Tapping the error layout hides it, shows progress from zero, loads errorUrl and writes that
     * URL into the toolbar.
     */
    @Override
    public void onClick(View view) {
        // 更新WebView
        if (view.getId() == R.id.error) {
            errorLayout.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.setProgress(0);

            webView.loadUrl(errorUrl);
            toolbarTitle.setText(errorUrl);
        }
    }

    /**
     * initViews must come before setupWebView, which uses webView, and setupWebView before
     * handleSwitchMode, which loads into the configured WebView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 1. views and layout
        this.initViews();

        this.setupWebView();

        this.handleSwitchMode();

        // 2. receivers
        this.registerDownloadReceiver();
        this.registerNetworkReceiver();
        this.registerWifiReceiver();

        // 3. lists
        this.setupLists();

        loadAds();
    }

    /**
     * Keeps the download item so updateDownloadIcon can change its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        downloadMenuItem = menu.findItem(R.id.action_download);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Tells the service to drop all work and unregisters the three receivers from onCreate. It
     * then resets pendingVideos and runs DownloadCleaner. The WebView is detached from its
     * container before it is destroyed.
     */
    @Override
    protected void onDestroy() {
        Logger.debug(LOG_TAG, "onDestory");
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("ACTION_REMOVE_ALL");
        startService(intent);

        unregisterReceiver(downloadReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(wifiSettingReceiver);

        // A new list is assigned rather than the old one cleared, so any holder of the old list
        // keeps its contents.
        MyApplication.pendingVideos = new ArrayList<>();
        new DownloadCleaner(this).clean();

        webContainer.removeAllViews();
        webView.destroy();

        super.onDestroy();
    }

    /**
     * Most items return true. The history item starts its activity with a slide animation and then
     * returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_home:
                Intent i = new Intent(this, GuideActivity.class);
                startActivity(i);
                return true;
            case R.id.action_refresh:
                webView.reload();
                return true;

            case R.id.action_web_history:
                i = new Intent(this, WebHistoryActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return super.onOptionsItemSelected(item);
            case R.id.action_clear_cache:
                webView.clearCache(true);
                Toast.makeText(this, getString(R.string.clear_cache), Toast.LENGTH_LONG).show();
                return true;
            // Closes the left drawer if it is open, opens the right download drawer and hides the
            // hint button.
            case R.id.action_download:
                final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                if (drawer != null) {
                    drawer.openDrawer(GravityCompat.END);
                    hintButton.setVisibility(View.GONE);
                }

                Logger.debug(LOG_TAG, "action_download all:" + MyApplication.pendingVideos.size()  + "【"+downloadingAdapter.getCount()+"】");
                this.updateEmptyTip();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only the first result is checked.
        if (requestCode == 1) {
            // A cancelled request gives no results and counts as refused.
            boolean isPermitted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

            if (!isPermitted) {
                // exit if no read/write permission
                finish();
            }
        }
    }

    /**
     * Each resume schedules ResumeRunnable 1200 ms later on the main thread.
     */
    @Override
    public void onResume() {
        (new Handler()).postDelayed(new ResumeRunnable(this), 1200);
        Log.i("dev","view"+webView);
        // The start page is loaded only when no page is open, so coming back keeps the page.
        if (webView.getUrl() == null) {
            webView.loadUrl(URL);
        }
        super.onResume();
    }

    /**
     * click outside to hide softkeyboard.
     * @param event event
     * @return event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputManager = (InputMethodManager) MainActivity.this.
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null && this.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
            return true;
    }

}
