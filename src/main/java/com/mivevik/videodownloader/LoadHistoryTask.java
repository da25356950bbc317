package com.mivevik.videodownloader;

import android.os.AsyncTask;

import com.mivevik.vda.adapter.WebHistoryAdapter;
import com.mivevik.vda.database.WebHistoryDao;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the web history off the main thread: one group a day, newest first, each with its
 * entries, newest first. Then it shows them, every group open.
 */
class LoadHistoryTask extends AsyncTask<Void, Void, HashMap> {
    final WebHistoryActivity activity;
    ArrayList days;

    LoadHistoryTask(WebHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    protected HashMap doInBackground(Void... params) {
        WebHistoryDao dao = MyApplication.getDataStore();
        days = dao.getTimes();
        HashMap histories = new HashMap();
        for (Object day : days) {
            histories.put(day, dao.getHistoriesByTime((String) day));
        }
        return histories;
    }

    @Override
    protected void onPostExecute(HashMap histories) {
        activity.groups = days;
        activity.children = histories;
        activity.adapter = new WebHistoryAdapter(activity, days, histories);
        activity.listView.setAdapter(activity.adapter);
        for (int i = 0; i < days.size(); i++) {
            activity.listView.expandGroup(i);
        }
    }
}
