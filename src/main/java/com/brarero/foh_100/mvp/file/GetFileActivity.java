/*
 * Lets the user browse external storage and returns the path of a chosen .xls file to the calling
 * activity as its result. A stack of entered directories drives both the breadcrumb text and back
 * navigation. onCreate lists the storage root, tapping a folder pushes it and reloads, and back
 * pops one level until the stack is empty, then closes the screen. Each load runs findFiles on a
 * worker thread and posts the swap of the shared files list onto the main thread, where the
 * adapter reads it.
 */
package com.brarero.foh_100.mvp.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarero.foh_100.R;
import com.brarero.sdk.util.LogcatUtil;
import com.brarero.sdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class GetFileActivity extends AppCompatActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private FloatingActionButton fileNewFolderFloating;
    private FileAdapter fileAdapter;
    private TextView filePathTV;
    /**
     * Directories entered below the storage root, deepest on top; an empty stack means the root
     * itself is shown.
     */
    private Stack<File> stack = new Stack<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager_activity);
        filePathTV = (TextView) findViewById(R.id.file_manager_path);
        fileNewFolderFloating = (FloatingActionButton) findViewById(R.id.file_new_folder_floating);
        fileNewFolderFloating.setOnClickListener(this);
        // The button starts hidden, and its click handler in this class does nothing.
        fileNewFolderFloating.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.file_manager_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        fileAdapter = new FileAdapter();
        File root = Environment.getExternalStorageDirectory();
        // The adapter gets the same list instance that find later clears and refills, so redrawing
        // only needs notifyDataSetChanged.
        fileAdapter.setData(files);
        fileAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView.setAdapter(fileAdapter);
        find(root);
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Walks the stack from bottom to top, so a stack holding Download then docs gives the storage
     * label, then "Download > docs > ".
     */
    private void updateFilePath() {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.file_storage)+" > ");
        for (File f : stack) {
            builder.append(f.getName()+" > ");
        }
        filePathTV.setText(builder.toString());
    }

    @Override
    public void onBackPressed() {
        if (stack.isEmpty()) {
            super.onBackPressed();
        } else {
            stack.pop();
            updateFilePath();
            // After the pop, the new top is the directory to show, or the storage root when
            // nothing is left.
            File root = stack.isEmpty() ? Environment.getExternalStorageDirectory() : stack.peek();
            find(root);
        }
    }

    /**
     * Reads the directory off the main thread and posts the list updates to the main thread through
     * the handler. The list is emptied and redrawn first, so old entries vanish while the
     * directory is read; each load then replaces the list with its own entries.
     */
    private void find(final File root) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        files.clear();
                        fileAdapter.notifyDataSetChanged();
                    }
                });
                // The directory scan runs on the worker thread; only the posted runnables touch
                // files and the adapter.
                final List<File> found = findFiles(root);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        files.clear();
                        files.addAll(found);
                        fileAdapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns visible entries with directories first and files after, each group sorted by
     * File.compareTo. An unreadable or empty directory gives an empty list.
     */
    private List<File> findFiles(File root) {
        File[] files = root.listFiles();
        if (root == null || files == null || files.length == 0) {
            return new ArrayList<>();
        }
        List<File> fileList = new ArrayList<File>();
        List<File> dirList = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            // hidden entries (name starting with ".") are skipped
            if (f.getName().indexOf(".") != 0) {
                if (f.isFile()) {
                    fileList.add(f);
                } else {
                    dirList.add(f);
                }
            }
        }
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.compareTo(o2);
            }
        });
        Collections.sort(dirList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.compareTo(o2);
            }
        });
        List<File> fs = new ArrayList<File>();
        // For example, entries b.xls, c, .cache and a give [a, c, b.xls]: .cache is dropped and
        // the folders come first.
        fs.addAll(dirList);
        fs.addAll(fileList);
        return fs;
    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the main thread; handleMessage adds no behaviour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Backing list shared with the adapter; only runnables posted to handler change it.
     */
    private List<File> files = new ArrayList<File>();
    private FileAdapter.OnItemClickListener onItemClickListener = new FileAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes the adapter's data, which is this same list.
            File f = files.get(position);
            LogcatUtil.d(f.getName());
            if (f.isFile()) {
                // Without a dot, lastIndexOf returns -1 and the substring below would throw, so
                // such files get the "select xls" toast instead.
                if (f.getName().lastIndexOf(".")==-1){
                    ToastUtil.getInstance().toastShowS(getString(R.string.file_select_xls));
                    return;
                }
                // Compares the text from the last dot case-sensitively, so "a.XLS" and "a.xlsx"
                // are both rejected.
                if(f.getName().substring(f.getName().lastIndexOf(".")).equals(".xls")){
                    Intent intent=new Intent();
                    // The caller reads the full file path from the "path" extra.
                    intent.putExtra("path",f.getPath());
                    setResult(Activity.RESULT_OK,intent);
                    GetFileActivity.this.finish();
                }else{
                    ToastUtil.getInstance().toastShowS(getString(R.string.file_select_xls));
                }
            } else {
                // The folder is pushed before updateFilePath so the breadcrumb already includes
                // it.
                stack.push(f);
                find(f);
                updateFilePath();
            }
        }
    };
}
