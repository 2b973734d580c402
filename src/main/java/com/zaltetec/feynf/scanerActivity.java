package com.zaltetec.feynf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Scans internal storage and the SD card for the kind of file picked on the first screen (extra
 * "opId"), lists what was found, and hands the ticked paths on to finalActivity.
 */
public class scanerActivity extends AppCompatActivity implements View.OnClickListener {

    // One row per option of MainActivity, in its order: words the name holds for option 0, file
    // extensions for the others.
    private static final String[][] kindKeys = {
            {"xxx", "porn", "sex", "nude", "adult"},
            {"mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "wma"},
            {"txt", "doc", "docx", "pdf", "odt", "rtf", "xls", "xlsx", "ppt", "pptx", "csv"},
            {"jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"mp4", "3gp", "mkv", "avi", "webm", "flv", "mov", "wmv"},
            {"zip", "rar", "7z", "tar", "gz", "bz2"},
            {"apk", "exe", "jar", "bat", "sh", "bin"}};
    int opId;
    helper helper;
    TextView scanStat;
    ListView foundList;
    Button nextButton;
    String[] foundPaths = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaner);
        opId = getIntent().getIntExtra("opId", 0);
        helper = new helper(this);
        scanStat = (TextView) findViewById(R.id.scanStatId);
        foundList = (ListView) findViewById(R.id.scanListId);
        nextButton = (Button) findViewById(R.id.nextButtonId);
        nextButton.setOnClickListener(this);
        if (helper.extStorage != null && !helper.is_set_saf) {
            // The SD card can only be written through the tree the user grants in the system's
            // folder picker; the scan starts once it answers.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1);
        } else {
            startScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                helper.extRootDocFileRef = DocumentFile.fromTreeUri(this, data.getData());
                helper.is_set_saf = true;
            }
            startScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finalActivity sets 2 once a move or delete has ended, so the list is outdated.
        if (helper.virtualBackStackTop == 2) startScan();
    }

    private void startScan() {
        helper.virtualBackStackTop = 1;
        new scanTask().execute();
    }

    private boolean isOfKind(String fileName) {
        String name = fileName.toLowerCase();
        for (String key : kindKeys[opId]) {
            if (opId == 0 ? name.contains(key) : name.endsWith("." + key)) return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        helper.filtrdFilePathsStringArrayList.clear();
        helper.filtrdFilesSize = 0;
        SparseBooleanArray ticked = foundList.getCheckedItemPositions();
        for (int i = 0; i < foundPaths.length; i++) {
            if (ticked.get(i)) {
                helper.filtrdFilePathsStringArrayList.add(foundPaths[i]);
                helper.filtrdFilesSize += new File(foundPaths[i]).length();
            }
        }
        startActivity(new Intent(this, finalActivity.class));
    }

    private class scanTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected void onPreExecute() {
            scanStat.setText("Scanning...");
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            dirTraverse traverse = new dirTraverse(scanerActivity.this);
            // fileInfo must know the card's files and folders before finalActivity can reach them.
            if (helper.is_set_saf) traverse.startOp(helper.extRootDocFileRef);
            traverse.startOp(helper.intStorage);
            String[] paths = traverse.getData();
            if (helper.extStorage != null) {
                traverse.startOp(helper.extStorage);
                paths = helper.addArray(paths, traverse.getData());
            }
            ArrayList<String> found = new ArrayList<>();
            for (String path : paths) {
                if (isOfKind(new File(path).getName())) found.add(path);
            }
            return found.toArray(new String[0]);
        }

        @Override
        protected void onPostExecute(String[] paths) {
            foundPaths = paths;
            foundList.setAdapter(new ArrayAdapter<>(scanerActivity.this, android.R.layout.simple_list_item_multiple_choice, paths));
            scanStat.setText(paths.length + " files found");
        }
    }
}
