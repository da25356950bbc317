/*
 * Shared base for the app's screens with a toolbar, navigation drawer and banner ad. A subclass
 * calls setupDrawer after its layout is set; it needs views with ids toolbar, drawer_layout and
 * nav_view, and loadAds needs an adView in the same layout. Drawer selections are logged to the
 * analytics tracker and then open another activity with a slide animation, start a share or
 * feedback chooser, or leave the app. Rating the app falls back from the store app to the web
 * page, and to a toast when neither can be opened.
 */
package com.mivevik.vda.base;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivevik.videodownloader.AboutActivity;
import com.mivevik.videodownloader.GuideActivity;
import com.mivevik.videodownloader.MainActivity;
import com.mivevik.videodownloader.MyApplication;
import com.mivevik.videodownloader.MyvideoActivity;
import com.mivevik.videodownloader.SettingActivity;
import com.mivevik.videodownloader.TutorialActivity;
import com.mivevik.vda.util.AppUtils;
import com.mivevik.vda.util.Logger;
import com.hw.avv.R;

public abstract class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = Logger.tagOf(BaseActivity.class);
    protected Toolbar toolbar;
    protected NavigationView navigationView;

    /**
     * 设置标题
     *
     * @param toolbar
     * @param title
     */
    protected void setToolbarTitle(Toolbar toolbar, String title) {
        // Needs a TextView with id toolbar_title inside the given toolbar.
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(title);
    }

    /**
     * 设置Drawer
     *
     * @param title
     * @param showTitle
     */
    protected void setupDrawer(String title, boolean showTitle) {
        //初始化toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //初始化 Drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = LayoutInflater.from(this).inflate(R.layout.nav_header_home, null);
        navigationView.addHeaderView(headerView);
        //是否更新标题
        if (showTitle) {
            setToolbarTitle(toolbar, title);
        }
        //第一次运行
        if (AppUtils.consumeFirstRun(this, true)) {
            drawer.openDrawer(Gravity.START);
        }
    }

    /**
     * 执行分享
     */
    private void shareApp() {
        String downloadUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // The share text is the invitation formatted with the app name, followed by the store page
        // for this package.
        String text = String.format(getString(R.string.share_to_friends_text), getString(R.string.app_name)) + downloadUrl;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.chose_share_client)));
    }

    /**
     * 跳转至Google市场评分
     */
    public void rateApp() {
        // Tries a market: link first; resolveActivity returns null when no app handles it, so the
        // web store page is tried next, and a toast is shown if neither resolves.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_browser), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 执行邮件意见反馈
     */
    public void sendFeedback() {

        // Offers an email chooser with a fixed recipient, a subject formatted with the app name
        // and a preset body.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] tos = {"support@feedback.example"};
        String subject = String.format(getString(R.string.feedback_subject), getString(R.string.app_name));
        String body = getString(R.string.feedback_body);
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, getString(R.string.chose_email_client)));

    }

    /**
     * 执行GoogleAds加载
     */
    public void loadAds() {
        // Requires an AdView with id adView in the current layout.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Get tracker.
        Tracker t = MyApplication.getTracker();

        //use a EventBuilder track like here
        t.send(new HitBuilders.EventBuilder()
                .setCategory("BaseActivity")
                .setAction("onNavigationItemSelected")
                .setLabel(item.getTitle()+"")
                .build());

        //获取选中的菜单
        int id = item.getItemId();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Intent intent = new Intent();
        // Each activity entry only sets the target class; the intent is started after the chain,
        // followed by the slide transition and closing the drawer.
        if (id == R.id.nav_home) {//首页
            intent.setClass(this, GuideActivity.class);
        } else if (id == R.id.nav_browser) {//浏览器
            intent.setClass(this, MainActivity.class);
        } else if (id == R.id.nav_my_video) {//我的视频
            intent.setClass(this, MyvideoActivity.class);
        } else if (id == R.id.nav_settings) {//设置
            intent.setClass(this, SettingActivity.class);
        } else if (id == R.id.nav_tutorial) {//教程
            intent.setClass(this, TutorialActivity.class);
        } else if (id == R.id.nav_share) {//分享给朋友
            // Share and feedback return early, so they skip the transition and leave the drawer
            // open.
            shareApp();
            return true;
        } else if (id == R.id.nav_feedback) {//意见反馈
            sendFeedback();
            return true;
        } else if (id == R.id.nav_about) {//关于
            intent.setClass(this, AboutActivity.class);
        } else if (id == R.id.nav_quit) {//退出
            // Quit brings up the home screen in a new task, finishes this activity and ends the
            // process.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            super.onDestroy();
        }
        //Intent 跳转
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
