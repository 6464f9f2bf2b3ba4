// Stand-in for the file-selector library (com.android.king.fileselector; no registry serves it):
// the picker screen of FileSelector.
package com.android.king.fileselector;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The files under the root folder and its subfolders; a tap returns that file. */
public class FileSelectorActivity extends ListActivity {
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collect(new File(getIntent().getStringExtra("root")));
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void collect(File dir) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) {
                collect(f);
            } else {
                files.add(f);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<String> picked = new ArrayList<>();
        picked.add("file://" + files.get(position).getAbsolutePath());
        setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("file_path_list", picked));
        finish();
    }
}
