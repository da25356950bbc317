/*
 * Builds the home screen with its drawer and wires both prompt buttons to one
 * GuideButtonClickListener that holds this activity. The prompt's state is promptMode plus its
 * text: showRatePrompt and showFeedbackPrompt change only these while the view stays shown, and
 * hideCommentView ends the prompt. exitPending and the handler carry the two-press exit.
 */
package com.mivevik.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivevik.vda.base.BaseActivity;
import com.mivevik.vda.util.AppUtils;
import com.hw.avv.R;

/**
 * The home screen and launcher. On the 8th opening it asks whether the user likes the app
 * (promptMode 0), then either for a rating (1) or whether to read the tutorial (2). Back twice
 * within two seconds leaves.
 */
public class GuideActivity extends BaseActivity {
    /**
     * Package-private, as are the methods below, so that classes of this package given the
     * activity can use them.
     */
    int promptMode = 0;
    boolean exitPending = false;
    private View commentView;
    private TextView commentText;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setupDrawer(getString(R.string.app_name), true);

        commentView = findViewById(R.id.comment_view);
        commentText = (TextView) findViewById(R.id.tv_comment);
        GuideButtonClickListener listener = new GuideButtonClickListener(this);
        findViewById(R.id.btnCommentYes).setOnClickListener(listener);
        findViewById(R.id.btnCommentNo).setOnClickListener(listener);

        // The prompt shows only when incrementOpenCount returns true, and it starts in mode 0.
        if (AppUtils.incrementOpenCount(this)) {
            promptMode = 0;
            commentView.setVisibility(View.VISIBLE);
        }
    }

    void showRatePrompt() {
        promptMode = 1;
        commentText.setText(R.string.rate_app);
    }

    void showFeedbackPrompt() {
        promptMode = 2;
        commentText.setText(R.string.need_help);
    }

    void hideCommentView() {
        commentView.setVisibility(View.GONE);
    }

    void openTutorial() {
        startActivity(new Intent(this, TutorialActivity.class));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the Back press first, and that press does not count toward leaving.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (exitPending) {
            // A second press while the flag is set lets the default Back finish the activity.
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
            // GuideFlagResetTask is posted on this activity's handler to run 2000 ms later.
            handler.postDelayed(new GuideFlagResetTask(this), 2000);
        }
    }
}
