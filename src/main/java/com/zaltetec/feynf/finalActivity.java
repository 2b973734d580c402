/*
 * Moves or deletes the file paths collected in helper.filtrdFilePathsStringArrayList, then reports
 * which of them failed. A move starts with a storage dialog and then a directory picker. When the
 * picker returns, handleDirectoryChoice records the target folder and runs fOperationMove. A
 * delete asks for confirmation and then runs fOperationDel. Both tasks swap the command layout for
 * the progress layout, add each failed file name to failedFilesNamesArrayList, and on finish or
 * cancel call setPostOpView and empty the shared path list. For external-storage files, each task
 * looks up a DocumentFile URI in the fileInfo table of helper.db.
 */
package com.zaltetec.feynf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class finalActivity extends AppCompatActivity implements View.OnClickListener {

    Button buttonMove, buttonDel, backButton, opControllButton;
    LinearLayout commanLayout, opLayout, postOpLayout, postFailedOpLayout;
    TextView opLogStat, failedPathsListTitle;
    ProgressBar progress;
    ListView failedPathsList;
    /**
     * Filled by whichever task runs, one entry per file that could not be moved or deleted, and
     * shown by failedPathsListAdapter after the run.
     */
    ArrayList<String> failedFilesNamesArrayList;
    helper helper;
    view viewContrller;
    /**
     * Set by handleDirectoryChoice before fOperationMove starts; getDestDocDir and moveFile read
     * them to find the target folder.
     */
    String targetDirParentName, targetDir, targetDirName, targetDirParent;
    String[] concatedPathsArray;
    fOperationMove fOperationMoveInstance;
    fOperationDel fOperationDelInstance;
    BaseAdapter customAdapter;
    /**
     * 1 while a move runs and 0 while a delete runs; each task's onPreExecute sets it, and
     * setPostOpView uses it to pick the failure title.
     */
    int currentOp;
    /**
     * targetStorage is 0 for internal and 1 for external, following the item index in
     * setdirChooserDialog, and moveFile adds it to the source location to choose a copy route.
     * targetDirFilesCount is the entry count of the chosen folder, used as the files_count key
     * when its fileInfo row is looked up.
     */
    int operationCode, targetStorage, targetDirFilesCount;
    /**
     * Resolved in getDestDocDir; it stays null when no single fileInfo row or path walk matches,
     * and moveFile then fails every copy to external storage.
     */
    DocumentFile targetDirDocFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        this.initDataStruc();
        this.setEventListeners();
    }

    public void initDataStruc() {
        buttonMove = (Button) findViewById(R.id.moveButton);
        buttonDel = (Button) findViewById(R.id.delButton);
        opControllButton = (Button) findViewById(R.id.opControlllButtonId);
        backButton = (Button) findViewById(R.id.backButton);
        opLogStat = (TextView) findViewById(R.id.opLogStatId);
        failedPathsListTitle = (TextView) findViewById(R.id.failedPathsListTitle);
        failedFilesNamesArrayList = new ArrayList<>();
        progress = (ProgressBar) findViewById(R.id.progressBarId);
        helper = new helper(this);
        viewContrller = new view();
        failedPathsList = (ListView) findViewById(R.id.failedPathsListView);
        commanLayout = (LinearLayout) findViewById(R.id.commandLayoutID);
        opLayout = (LinearLayout) findViewById(R.id.opLayoutId);
        postOpLayout = (LinearLayout) findViewById(R.id.postOpLayoutId);
        postFailedOpLayout = (LinearLayout) findViewById(R.id.postFailedOpLayoutId);
    }

    private void setEventListeners() {
        buttonMove.setOnClickListener(this);
        buttonDel.setOnClickListener(this);
        backButton.setOnClickListener(this);
        opControllButton.setOnClickListener(this);
    }

    /**
     * The control button acts only when its label, trimmed and lower-cased, reads "stop", so
     * labels such as "Stop " also cancel the running task; any other label does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moveButton:
                this.eventResolver("buttonMove");
                break;
            case R.id.delButton:
                this.eventResolver("buttonDel");
                break;
            case R.id.opControlllButtonId:
                String buttonTxt = opControllButton.getText().toString().trim().toLowerCase();
                switch (buttonTxt) {
                    case "stop":
                        this.cancelAsyncTasks();
                        break;
                }
                break;
            case R.id.backButton:
                onBackPressed();
                break;
        }
    }

    /**
     * Request code 0 is the one makeDialog passes to startActivityForResult. Any result other than
     * a selected directory, such as a back press in the picker, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                    this.handleDirectoryChoice(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                }
                break;
        }
    }

    /**
     * An empty path shows a toast and starts nothing. Otherwise the target fields must all be set
     * here first, because fOperationMove's onPreExecute reads them at once.
     */
    public void handleDirectoryChoice(String dir) {
        if (dir.length() > 0) {
            File tempFile = new File(dir);
            this.targetDir = dir;
            this.targetDirName = tempFile.getName();
            // When the parent is the external storage root itself, a trailing "/" is added.
            // getSrcDocFile and getDocFileFromPath build parent_dir values the same way, so the
            // keys match the fileInfo rows.
            if (helper.extStorage != null) {
                this.targetDirParent = helper.extStorage.equalsIgnoreCase(tempFile.getParent()) ? tempFile.getParent() + "/" : tempFile.getParent();
            } else this.targetDirParent = tempFile.getParent();
            // The current entry count is part of the fileInfo lookup key, so a folder row is found
            // only if it was stored with this same count.
            this.targetDirFilesCount = tempFile.listFiles().length;
            this.targetDirParentName = tempFile.getParentFile().getName();
            this.fOperationMoveInstance = new fOperationMove();
            this.fOperationMoveInstance.execute();
        } else {
            viewContrller.makeToast("Please choose a target folder to move the files", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Move sets operationCode 1 and delete sets 0; the tasks themselves start only from the dialog
     * callbacks, not here.
     */
    private void eventResolver(String viewId) {
        switch (viewId) {
            case "buttonMove":
                operationCode = 1;
                viewContrller.setdirChooserDialog();
                break;
            case "buttonDel":
                operationCode = 0;
                viewContrller.setConfirmationDialog();
                break;
        }
    }

    /**
     * Either task may exist from an earlier run. Cancelling one makes AsyncTask call its
     * onCancelled instead of onPostExecute, which still shows the result view and clears the path
     * list.
     */
    private void cancelAsyncTasks() {
        if (fOperationDelInstance != null) fOperationDelInstance.cancel(true);
        if (fOperationMoveInstance != null) fOperationMoveInstance.cancel(true);
    }

    /**
     * Groups the layout switching, toasts and dialogs used by the activity and its two tasks. It
     * works directly on the activity's fields.
     */
    public class view {
        public void reStoreView(String viewName) {
            switch (viewName) {
                case "commandView":
                    commanLayout.setVisibility(View.VISIBLE);
                    break;
                case "opView":
                    opLayout.setVisibility(View.VISIBLE);
                    break;
                case "postOpView":
                    postOpLayout.setVisibility(View.VISIBLE);
                    break;
                case "postFailedOpView":
                    postFailedOpLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        public void clearView(String viewName) {
            switch (viewName) {
                case "commandView":
                    commanLayout.setVisibility(View.GONE);
                    break;
                case "opView":
                    opLayout.setVisibility(View.GONE);
                    break;
                case "postOpView":
                    postOpLayout.setVisibility(View.GONE);
                    break;
                case "postFailedOpView":
                    postFailedOpLayout.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Only switch value 1 is handled; both tasks pass 1 from onPostExecute and onCancelled.
         */
        public void setPostOpView(int sw) {
            switch (sw) {
                case 1:
                    // With at least one failure, the failure list layout is shown. Otherwise the
                    // plain post-operation layout appears. In both cases the progress layout is
                    // hidden.
                    if (failedFilesNamesArrayList.size() > 0) {
                        customAdapter = new failedPathsListAdapter();
                        if (currentOp == 0)
                            failedPathsListTitle.setText("Could not delete these files");
                        else
                            failedPathsListTitle.setText("Could not move these files");
                        failedPathsList.setAdapter(customAdapter);
                        viewContrller.clearView("opView");
                        viewContrller.reStoreView("postFailedOpView");
                    } else {
                        viewContrller.clearView("opView");
                        viewContrller.reStoreView("postOpView");
                    }
                    // Set on both branches, so any finished or cancelled run leaves this value at
                    // 2.
                    helper.virtualBackStackTop = 2;
                    break;
            }
        }

        public void makeToast(String msg, int tDuration) {
            switch (tDuration) {
                case Toast.LENGTH_LONG:
                    Toast.makeText(finalActivity.this, msg, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(finalActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        public void setConfirmationDialog() {
            new MaterialDialog.Builder(finalActivity.this)
                    .title("Are you sure?")
                    .positiveText(R.string.confirm_label)
                    .negativeText(R.string.cancel_label)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            fOperationDelInstance = new fOperationDel();
                            fOperationDelInstance.execute();
                        }
                    }).show();
        }

        /**
         * Picking an item opens the directory picker at once for that storage. The item index 0 or
         * 1 is stored as targetStorage, and returning true keeps the choice selected.
         */
        public void setdirChooserDialog() {
            new MaterialDialog.Builder(finalActivity.this)
                    .title("Choose a storage")
                    .items(new String[]{"Internal Storage", "External Storage"})
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    targetStorage = 0;
                                    view.this.makeDialog(helper.intStorage);
                                    break;
                                case 1:
                                    targetStorage = 1;
                                    view.this.makeDialog(helper.extStorage);
                                    break;
                            }
                            return true;
                        }
                    })
                    .positiveText(R.string.confirm_label)
                    .show();
        }

        /**
         * A null storage root, for example when no external storage path is known, gives a long
         * toast instead of opening the picker.
         */
        public void makeDialog(String storage) {
            if (storage != null) {
                Intent dirPickerIntent = new Intent(finalActivity.this, DirectoryChooserActivity.class);
                DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                        .newDirectoryName("sampleDirectory")
                        .initialDirectory(storage)
                        .allowReadOnlyDirectory(true)
                        .allowNewDirectoryNameModification(true)
                        .build();
                dirPickerIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
                startActivityForResult(dirPickerIntent, 0);
            } else
                this.makeToast("Storage can not be accessed", Toast.LENGTH_LONG);
        }
    }

    /**
     * The fields persist across every file handled by one run. moveFile overwrites the stream and
     * DocumentFile fields for each file that it copies.
     */
    public class fOperationMove extends AsyncTask<Void, String[], Void> {
        int bytesReadTotal = 0;
        boolean success = false;
        String mimeType;
        String[] progressData = {"null", "null"};
        DocumentFile srcFile = null, targetFile = null;
        File tempFile = null, inputFile = null;
        InputStream inStream = null;
        OutputStream outStream = null;

        /**
         * Runs on the UI thread before doInBackground, so the destination DocumentFile is
         * resolved, through a database query, before any file is copied.
         */
        @Override
        protected void onPreExecute() {
            currentOp = 1;
            viewContrller.clearView("commandView");
            viewContrller.reStoreView("opView");
            // Without an external storage root there is nothing to resolve, and targetDirDocFile
            // keeps whatever value it held before.
            if (helper.extStorage != null) this.getDestDocDir();
        }

        /**
         * Each path is copied to targetDir plus its own file name; a false result from moveFile
         * puts only the name, not the full path, on the failure list.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (helper.filtrdFilePathsStringArrayList.size() > 0) {
                for (String path : helper.filtrdFilePathsStringArrayList) {
                    try {
                        Thread.sleep(10);
                        File tempFile = new File(path);
                        if (!moveFile(path, targetDir + "/" + tempFile.getName())) {
                            failedFilesNamesArrayList.add(tempFile.getName());
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * values[0] is progressData: index 0 is the current file name and index 1 the running byte
         * total across all files, passed to getPercent with helper.filtrdFilesSize.
         */
        @Override
        protected void onProgressUpdate(String[]... values) {
            int progressLevel = helper.getPercent(helper.filtrdFilesSize, Integer.parseInt(values[0][1]));
            progress.setProgress(progressLevel);
            opLogStat.setText(values[0][0]);
        }

        /**
         * Reached after cancel(true) in place of onPostExecute; the files already moved stay
         * moved.
         */
        @Override
        protected void onCancelled() {
            viewContrller.setPostOpView(1);
            this.clearDataStruc();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            viewContrller.setPostOpView(1);
            this.clearDataStruc();
        }

        /**
         * Returns true only when the whole copy finishes without an exception and srcFile.delete()
         * succeeds. Any early return, exception or failed delete gives false.
         */
        private boolean moveFile(String inputPath, String destPath) {
            success = false;
            // With targetStorage and the source location each 0 or 1, case 0 is internal to
            // internal (0+0), case 2 is external to external (1+1), and the default branch tests
            // the two mixed pairs by hand.
            switch (targetStorage + helper.getFileStorageLocation(inputPath)) {
                case 0:
                    // A file already in the chosen folder would be emptied by copying it onto itself.
                    if (new File(inputPath).equals(new File(destPath))) return false;
                    // createNewFile makes an empty target so DocumentFile.fromFile can wrap a real
                    // path. If it throws, the error is only printed and the copy is still tried.
                    tempFile = new File(destPath);
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    inputFile = new File(inputPath);
                    srcFile = DocumentFile.fromFile(inputFile);
                    targetFile = DocumentFile.fromFile(tempFile);
                    break;
                // Both ends need DocumentFiles here: the source comes from its fileInfo row, and
                // the target is created inside targetDirDocFile with the source's name and a MIME
                // type guessed from its URI.
                case 2:
                    srcFile = getSrcDocFile(inputPath);
                    // A source or target folder without its single fileInfo row can't be reached.
                    if (srcFile == null || targetDirDocFile == null) return false;
                    mimeType = mime(srcFile.getUri().toString());
                    targetFile = targetDirDocFile.createFile(mimeType, srcFile.getName());
                    break;
                default:
                    // External to internal: the source is reached through its fileInfo URI, and
                    // the target is a plain file wrapped as a DocumentFile.
                    if (targetStorage == 0 && helper.getFileStorageLocation(inputPath) == 1)/* internal */ {
                        tempFile = new File(destPath);
                        try {
                            tempFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        srcFile = getSrcDocFile(inputPath);
                        if (srcFile == null) return false;
                        targetFile = DocumentFile.fromFile(tempFile);
                    }
                    // Internal to external: the source is a plain file, and the target is created
                    // under the resolved destination folder.
                    if (targetStorage == 1 && helper.getFileStorageLocation(inputPath) == 0)/* external */ {
                        inputFile = new File(inputPath);
                        srcFile = DocumentFile.fromFile(inputFile);
                        mimeType = mime(srcFile.getUri().toString());
                        if (targetDirDocFile == null) return false;
                        targetFile = targetDirDocFile.createFile(mimeType, srcFile.getName());
                    }
            }
            // Copies through the ContentResolver so the same loop serves file URIs and document
            // URIs, in chunks of up to 16384 bytes.
            try {
                inStream = getContentResolver().openInputStream(srcFile.getUri());
                outStream = getContentResolver().openOutputStream(targetFile.getUri());
                byte[] buffer = new byte[16384];
                progressData[0] = srcFile.getName();
                int count;
                while ((count = inStream.read(buffer)) != -1) {
                    if (outStream != null) {
                        outStream.write(buffer, 0, count);
                        // bytesReadTotal is never reset between files. For example, a 20000-byte
                        // file ends at 20000 (16384 then 3616), and the first chunk of the next
                        // file takes it to 36384.
                        bytesReadTotal += count;
                        progressData[1] = String.valueOf(bytesReadTotal);
                        publishProgress(progressData);
                    }
                }
                // The source is removed only after its content was written, which makes the copy a
                // move.
                if (srcFile.delete()) success = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failed close of the input still lets
                // the output close.
                try {
                    if (inStream != null) inStream.close();
                } catch (IOException ignored) {
                }
                try {
                    if (outStream != null) outStream.close();
                } catch (IOException ignored) {
                }
            }
            return success;
        }

        /**
         * Finds the DocumentFile for targetDir. If the folder name equals the third "/"-separated
         * part of extStorage, so "sdcard1" for "/storage/sdcard1", the stored root reference is
         * used. Otherwise the folder's fileInfo row gives a tree URI, and setDestDocDir walks down
         * to the folder.
         */
        private void getDestDocDir() {
            String remStorage = helper.extStorage.split("/")[2];
            if (targetDirName.equalsIgnoreCase(remStorage)) {
                targetDirDocFile = helper.extRootDocFileRef;
            } else {
                String fileName = targetDirName;
                int storageLocation = helper.getFileStorageLocation(targetDir);
                int isFile = 0;
                String parentDir = targetDirParent;
                // The row must be a folder (is_file 0) whose name, storage, parent and entry count
                // all match the chosen folder.
                Cursor c = helper.db.rawQuery("SELECT * FROM fileInfo WHERE file_name=? AND storage=? AND is_file=? AND parent_dir=? AND files_count=?", new String[]{fileName, String.valueOf(storageLocation), String.valueOf(isFile), parentDir, String.valueOf(targetDirFilesCount)});
                // Zero or several matching rows leave targetDirDocFile unchanged.
                if (c.getCount() == 1) {
                    while (c.moveToNext()) {
                        String treeUri = c.getString(c.getColumnIndex("file_uri"));
                        // Takes the part of targetDir after the storage root and splits it into
                        // folder names; "/storage/sdcard1/Music/Rock" gives Music and Rock, which
                        // setDestDocDir consumes in order.
                        String[] targetPathFrag = targetDir.split(helper.extStorage + "/")[1].split("/");
                        ArrayList<String> targetPathFragList = new ArrayList<>(Arrays.asList(targetPathFrag));
                        DocumentFile df = DocumentFile.fromTreeUri(finalActivity.this, Uri.parse(treeUri));
                        this.setDestDocDir(df, targetPathFragList);
                    }
                }
                c.close();
            }
        }

        /**
         * Returns the DocumentFile for a source file from its fileInfo row (is_file 1, files_count
         * 0), or null unless exactly one row matches.
         */
        private DocumentFile getSrcDocFile(String srcPath) {
            DocumentFile df = null;
            File tempFile = new File(srcPath);
            String fileName = tempFile.getName();
            int storageLocation = helper.getFileStorageLocation(srcPath);
            int isFile = 1;
            int filesCount = 0;
            // Unlike getDocFileFromPath, this reads extStorage without a null check.
            String parentDir = helper.extStorage.equalsIgnoreCase(tempFile.getParent()) ? tempFile.getParent() + "/" : tempFile.getParent();
            Cursor c = helper.db.rawQuery("SELECT * FROM fileInfo WHERE file_name=? AND storage=? AND is_file=? AND parent_dir=? AND files_count=?", new String[]{fileName, String.valueOf(storageLocation), String.valueOf(isFile), parentDir, String.valueOf(filesCount)});
            if (c.getCount() == 1) {
                while (c.moveToNext()) {
                    String treeUri = c.getString(c.getColumnIndex("file_uri"));
                    df = DocumentFile.fromSingleUri(finalActivity.this, Uri.parse(treeUri));
                }
            }
            c.close();
            return df;
        }

        /**
         * Recursive walk over a list shared by all levels. A child whose name matches any
         * remaining part, ignoring case, removes that part from the list, and the walk continues
         * inside that child.
         */
        private void setDestDocDir(DocumentFile rootDir, ArrayList fileSubPaths) {
            DocumentFile[] tempDocFile = rootDir.listFiles();
            for (int i = 0; i < tempDocFile.length; i++) {
                for (int j = 0; j < fileSubPaths.size(); j++) {
                    if (tempDocFile[i].getName().equalsIgnoreCase(fileSubPaths.get(j).toString())) {
                        // The matching child becomes the target when its part is the last one
                        // left; with Music and Rock, "Music" matches first and leaves Rock, and
                        // the "Rock" found inside Music is stored.
                        if (fileSubPaths.size() == 1) targetDirDocFile = tempDocFile[i];
                        fileSubPaths.remove(j);
                        this.setDestDocDir(tempDocFile[i], fileSubPaths);
                    }
                }
            }
        }

        /**
         * getFileExtensionFromUrl reads the extension from the URI text, so a URI ending in
         * "song.mp3" gives "mp3" and then "audio/mpeg".
         */
        private String mime(String URI) {
            // "*" is returned when the URI has no extension that the type map knows.
            String type = "*";
            String extention = MimeTypeMap.getFileExtensionFromUrl(URI);
            if (extention != null && MimeTypeMap.getSingleton().hasExtension(extention)) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);
            }
            return type;
        }

        /**
         * Empties the shared path list after a run, whether it finished or was cancelled.
         */
        private void clearDataStruc() {
            helper.filtrdFilePathsStringArrayList.clear();
        }
    }

    /**
     * Deletes each selected path. Internal files go through File.delete, and external ones through
     * a DocumentFile found in fileInfo. It reports progress by file count rather than by bytes.
     */
    public class fOperationDel extends AsyncTask<Void, String[], Void> {
        @Override
        protected void onPreExecute() {
            currentOp = 0;
            viewContrller.clearView("commandView");
            viewContrller.reStoreView("opView");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String[] data = {"null", "null"};
            // counter numbers the files from 1, so after the second of four paths the published
            // value is "2" and getPercent receives 4 and 2.
            int counter = 1;
            // The whole loop runs only on KitKat or later; on older versions nothing is deleted,
            // and the task goes straight to onPostExecute.
            if (helper.sdkVersion >= Build.VERSION_CODES.KITKAT) {
                if (helper.filtrdFilePathsStringArrayList.size() > 0) {
                    for (String path : helper.filtrdFilePathsStringArrayList) {
                        try {
                            Thread.sleep(10);
                            File tempFile = new File(path);
                            // Location 0 is deleted as a plain file; any other location needs its
                            // DocumentFile.
                            if (helper.getFileStorageLocation(path) == 0) {
                                if (!tempFile.delete()) {
                                    failedFilesNamesArrayList.add(tempFile.getName());
                                }
                            } else {
                                if (helper.sdkVersion >= Build.VERSION_CODES.KITKAT) {
                                    // A missing fileInfo row gives null, which counts as a failed
                                    // delete.
                                    DocumentFile tempDocFile = getDocFileFromPath(path);
                                    if (tempDocFile == null || !tempDocFile.delete())
                                        failedFilesNamesArrayList.add(tempFile.getName());
                                } else {
                                    if (!tempFile.delete()) {
                                        failedFilesNamesArrayList.add(tempFile.getName());
                                    }
                                }
                            }
                            // Set only inside the try, so if the sleep is interrupted the next
                            // publishProgress repeats the previous file's values.
                            data[0] = tempFile.getName();
                            data[1] = Integer.toString(counter++);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        publishProgress(data);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String[]... values) {
            // getTotalCount reads the live path list, which stays full until clearDataStruc runs
            // after the task ends.
            int progressLevel = helper.getPercent(this.getTotalCount(), Integer.parseInt(values[0][1]));
            progress.setProgress(progressLevel);
            opLogStat.setText(values[0][0]);
        }

        @Override
        protected void onCancelled() {
            viewContrller.setPostOpView(1);
            this.clearDataStruc();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            viewContrller.setPostOpView(1);
            this.clearDataStruc();
        }

        private int getTotalCount() {
            return helper.filtrdFilePathsStringArrayList.size();
        }

        /**
         * Builds the same fileInfo key as getSrcDocFile but allows a null extStorage. If several
         * rows match, the last one read wins; if none match, null is returned.
         */
        private DocumentFile getDocFileFromPath(String path) {
            DocumentFile df = null;
            File tempFile = new File(path);
            String fileName = tempFile.getName();
            int storageLocation = helper.getFileStorageLocation(tempFile.getPath());
            int isFile = 1;
            String parentDir = helper.extStorage != null ? helper.extStorage.equalsIgnoreCase(tempFile.getParent()) ? tempFile.getParent() + "/" : tempFile.getParent() : tempFile.getParent();
            int filesCount = 0;
            Cursor c = helper.db.rawQuery("SELECT * FROM fileInfo WHERE file_name=? AND storage=? AND is_file=? AND parent_dir=? AND files_count =?", new String[]{fileName, String.valueOf(storageLocation), String.valueOf(isFile), parentDir, String.valueOf(filesCount)});
            while (c.moveToNext()) {
                String uri = c.getString(c.getColumnIndex("file_uri"));
                df = DocumentFile.fromSingleUri(finalActivity.this, Uri.parse(uri));
            }
            c.close();
            return df;
        }

        private void clearDataStruc() {
            helper.filtrdFilePathsStringArrayList.clear();
        }
    }

    /**
     * Shows the failed file names from failedFilesNamesArrayList, one row each. getItem returns
     * the position, not the name.
     */
    private class failedPathsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return failedFilesNamesArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View itemView = getLayoutInflater().inflate(R.layout.failed_paths_listview, null);
            TextView row = (TextView) itemView.findViewById(R.id.failedPathsRow);
            row.setText(failedFilesNamesArrayList.get(position));
            return itemView;
        }
    }
}
