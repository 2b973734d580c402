package com.zaltetec.feynf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.android.externalstorage.SdCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class scanerActivityTest extends DeviceTest {

    private static HashSet<String> listed(ListView list) {
        HashSet<String> paths = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) paths.add((String) list.getItemAtPosition(i));
        return paths;
    }

    @Test
    public void audioScanListsOnlyAudioFilesAndHandsTheTickedOnesOn() throws Exception {
        File song = write(internal, "song.MP3", "12345");
        File track = write(internal, "Music/track.wav", "123");
        write(internal, "notes.txt", "x");
        write(internal, "Music/cover.jpg", "x");
        scanerActivity screen = scan(1).get();
        assertEquals(new HashSet<>(Arrays.asList(song.getPath(), track.getPath())), listed(screen.foundList));
        assertEquals("2 files found", screen.scanStat.getText().toString());
        for (int i = 0; i < 2; i++) screen.foundList.setItemChecked(i, true);
        screen.nextButton.performClick();
        assertEquals(new HashSet<>(Arrays.asList(song.getPath(), track.getPath())), new HashSet<>(helper.filtrdFilePathsStringArrayList));
        assertEquals(8, helper.filtrdFilesSize);
        assertEquals(finalActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanRunsWhereStorageCannotBeListed() throws Exception {
        SdCard.remove();
        internal.delete();
        assertEquals("0 files found", scan(1).get().scanStat.getText().toString());
    }

    @Test
    public void adultScanMatchesWordsInTheName() throws Exception {
        File clip = write(internal, "Videos/XXX_clip.mp4", "x");
        File photo = write(internal, "nude beach.png", "x");
        write(internal, "holiday.png", "x");
        assertEquals(new HashSet<>(Arrays.asList(clip.getPath(), photo.getPath())), listed(scan(0).get().foundList));
    }

    @Test
    public void comingBackAfterAnOperationScansAgain() throws Exception {
        write(internal, "song.mp3", "x");
        ActivityController<scanerActivity> screen = scan(1);
        assertEquals(1, screen.get().foundList.getCount());
        finalActivity operation = selectAll(screen.get());
        delete(operation);
        finishTasks();
        operation.backButton.performClick();
        assertTrue(operation.isFinishing());
        screen.pause().stop().restart().start().resume();
        finishTasks();
        assertEquals(0, screen.get().foundList.getCount());
    }

    @Test
    public void grantedCardIsIndexedOnceInFileInfo() throws Exception {
        SdCard.insert();
        write(SdCard.ROOT, "Music/tune.mp3", "x");
        write(SdCard.ROOT, "read.txt", "x");
        ActivityController<scanerActivity> screen = Robolectric.buildActivity(scanerActivity.class,
                new Intent().putExtra("opId", 1)).setup();
        Intent ask = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        shadowOf(screen.get()).receiveResult(ask, android.app.Activity.RESULT_OK, SdCard.pickerAnswer());
        finishTasks();
        assertTrue(helper.is_set_saf);
        assertEquals(1, screen.get().foundList.getCount());
        String card = "/storage/" + SdCard.VOLUME + "/";
        String rows = "Music|0|" + card + "|1,read.txt|1|" + card + "|0,tune.mp3|1|" + card + "Music|0";
        assertEquals(rows, fileInfo());
        screen.pause().stop().restart().start();
        helper.virtualBackStackTop = 2;
        screen.resume();
        finishTasks();
        assertEquals(rows, fileInfo());
    }

    /** Every fileInfo row as name|is_file|parent_dir|files_count, all on storage 1, sorted by name. */
    private static String fileInfo() {
        Cursor c = helper.db.rawQuery("SELECT file_name, is_file, parent_dir, files_count, storage FROM fileInfo ORDER BY file_name", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            assertEquals(1, c.getInt(4));
            rows.append(rows.length() > 0 ? "," : "").append(c.getString(0)).append('|').append(c.getInt(1))
                    .append('|').append(c.getString(2)).append('|').append(c.getInt(3));
        }
        return rows.toString();
    }
}
