package com.zaltetec.feynf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.externalstorage.SdCard;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A fresh device for each test: the app's statics reset, /storage there, no SD card until a test inserts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

    File internal;

    @Before
    public void resetDevice() {
        helper.db = null;
        helper.extStorage = null;
        helper.intStorage = null;
        helper.is_set_saf = false;
        helper.extRootDocFileRef = null;
        helper.virtualBackStackTop = 0;
        helper.filtrdFilePathsStringArrayList.clear();
        helper.filtrdFilesSize = 0;
        internal = Environment.getExternalStorageDirectory();
        SdCard.prepareStorage();
    }

    @After
    public void removeCard() {
        SdCard.remove();
    }

    static File write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** Waits for the background work of every AsyncTask started so far, then delivers its results. */
    static void finishTasks() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the scan screen for option opId, grants the SD card when it asks, and lets the scan end. */
    static ActivityController<scanerActivity> scan(int opId) throws Exception {
        ActivityController<scanerActivity> screen = Robolectric.buildActivity(scanerActivity.class,
                new Intent().putExtra("opId", opId)).setup();
        ShadowActivity.IntentForResult ask = shadowOf(screen.get()).getNextStartedActivityForResult();
        if (ask != null) shadowOf(screen.get()).receiveResult(ask.intent, Activity.RESULT_OK, SdCard.pickerAnswer());
        finishTasks();
        return screen;
    }

    /** Ticks every file that the scan screen lists and goes on to the move and delete screen. */
    static finalActivity selectAll(scanerActivity screen) {
        for (int i = 0; i < screen.foundList.getCount(); i++) screen.foundList.setItemChecked(i, true);
        screen.nextButton.performClick();
        return Robolectric.buildActivity(finalActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    static finalActivity selectAll(int opId) throws Exception {
        return selectAll(scan(opId).get());
    }

    /** Delete, then Confirm in "Are you sure?". */
    static void delete(finalActivity screen) {
        screen.buttonDel.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }
}
