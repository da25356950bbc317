/*
 * Routes the guide activity's yes and no comment buttons by its promptMode. Mode 0 leads on to a
 * further prompt, while modes 1 and 2 end by closing the comment view.
 */
package com.mivevik.videodownloader;

import android.view.View;

import com.hw.avv.R;

/**
 * Handles all button clicks in the guide activity.
 */
class GuideButtonClickListener implements View.OnClickListener {
    final GuideActivity activity;

    GuideButtonClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        switch (btnId) {
            // No: mode 0 moves to the feedback prompt, and modes 1 and 2 just hide the view. Any
            // other mode does nothing.
            case R.id.btnCommentNo:
                // Handle negative button on different screens
                switch (activity.promptMode) {
                    case 0:
                        activity.showFeedbackPrompt();
                        break;
                    case 1:
                    case 2:
                        activity.hideCommentView();
                        break;
                }
                return;
            // Yes: mode 0 moves to the rate prompt, mode 1 rates the app and mode 2 opens the
            // tutorial. Modes 1 and 2 then hide the view.
            case R.id.btnCommentYes:
                // Handle affirmative button on different screens
                switch (activity.promptMode) {
                    case 0:
                        activity.showRatePrompt();
                        break;
                    case 1:
                        activity.rateApp();
                        activity.hideCommentView();
                        break;
                    case 2:
                        activity.openTutorial();
                        activity.hideCommentView();
                        break;
                }
                return;
            default:
                return;
        }
    }
}
