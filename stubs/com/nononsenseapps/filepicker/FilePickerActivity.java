/*
 * Stand-in for the folder picker of com.nononsenseapps.filepicker, which is not served here.
 * It lists the folders under EXTRA_START_PATH ("..", the parent, first), enters one on tap, and
 * returns the folder shown as a file Uri in the result's data with RESULT_OK when OK is pressed.
 */
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilePickerActivity extends Activity {
    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    /**
     * Read nowhere in this stub, which always lists folders and offers no way to create one,
     * unlike the library's picker, which honors the mode and the create-folder flag.
     */
    public static final String EXTRA_MODE = "nononsense.intent.MODE";
    public static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
    public static final String EXTRA_PATHS = "nononsense.intent.PATHS";
    public static final int MODE_DIR = 1;

    File current;
    private TextView pathView;
    private ArrayAdapter<String> adapter;
    private final ArrayList<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(current)));
                finish();
            }
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File next = position == 0 ? current.getParentFile() : new File(current, names.get(position));
                if (next != null) {
                    show(next);
                }
            }
        });
        root.addView(pathView);
        root.addView(ok);
        root.addView(list);
        setContentView(root);

        String start = getIntent().getStringExtra(EXTRA_START_PATH);
        File startDir = start == null || start.isEmpty() ? Environment.getExternalStorageDirectory() : new File(start);
        startDir.mkdirs();
        show(startDir);
    }

    void show(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        names.clear();
        ArrayList<String> folders = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file.getName());
                }
            }
        }
        Collections.sort(folders);
        names.add("..");
        names.addAll(folders);
        adapter.notifyDataSetChanged();
    }
}
