package com.zaltetec.feynf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.externalstorage.SdCard;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

public class finalActivityTest extends DeviceTest {

    /** Move, then storage 0 (internal) or 1 (the card) in "Choose a storage"; returns the folder chooser's intent. */
    private static Intent chooseStorage(finalActivity screen, int storage) {
        screen.buttonMove.performClick();
        MaterialDialog storages = (MaterialDialog) ShadowDialog.getLatestDialog();
        storages.setSelectedIndex(storage);
        storages.getActionButton(DialogAction.POSITIVE).performClick();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Moves the selection to folder dir of that storage, or, with dir null, to the folder that the real chooser opens at. */
    private static void move(finalActivity screen, int storage, String dir) throws Exception {
        Intent chooser = chooseStorage(screen, storage);
        Intent answer = new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, dir);
        if (dir == null) {
            DirectoryChooserActivity picker = Robolectric.buildActivity(DirectoryChooserActivity.class, chooser).setup().get();
            picker.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
            answer = shadowOf(picker).getResultIntent();
        }
        shadowOf(screen).receiveResult(chooser, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED, answer);
        finishTasks();
    }

    private static void assertMoved(File from, File to, finalActivity screen) throws IOException {
        assertFalse(from.exists());
        assertEquals("abc", new String(Files.readAllBytes(to.toPath())));
        assertEquals(100, screen.progress.getProgress());
        assertEquals(View.VISIBLE, screen.postOpLayout.getVisibility());
    }

    @Test
    public void deleteRemovesInternalAndCardFiles() throws Exception {
        File song = write(internal, "song.mp3", "x");
        SdCard.insert();
        File tune = write(SdCard.ROOT, "Music/tune.mp3", "x");
        finalActivity screen = selectAll(1);
        delete(screen);
        finishTasks();
        assertFalse(song.exists());
        assertFalse(tune.exists());
        assertEquals(100, screen.progress.getProgress());
        assertEquals(View.VISIBLE, screen.postOpLayout.getVisibility());
    }

    @Test
    public void failedDeleteListsTheFile() throws Exception {
        File song = write(internal, "song.mp3", "x");
        finalActivity screen = selectAll(1);
        song.delete();
        delete(screen);
        finishTasks();
        assertFailed(screen, "Could not delete these files", "song.mp3");
    }

    /** The failed list is shown under that title and holds just these names. */
    private static void assertFailed(finalActivity screen, String title, String... names) {
        assertEquals(View.VISIBLE, screen.postFailedOpLayout.getVisibility());
        assertEquals(title, screen.failedPathsListTitle.getText().toString());
        HashSet<String> rows = new HashSet<>();
        for (int i = 0; i < screen.failedPathsList.getCount(); i++) {
            View row = screen.failedPathsList.getAdapter().getView(i, null, screen.failedPathsList);
            rows.add(((TextView) row.findViewById(R.id.failedPathsRow)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList(names)), rows);
    }

    @Test
    public void failedMovesAreListedAndKeepTheFiles() throws Exception {
        File gone = write(internal, "Music/gone.mp3", "x");
        File song = write(internal, "song.mp3", "abc");
        finalActivity screen = selectAll(1);
        gone.delete();
        move(screen, 0, null);
        assertFailed(screen, "Could not move these files", "gone.mp3", "song.mp3");
        assertEquals("abc", new String(Files.readAllBytes(song.toPath())));
    }

    @Test
    public void withoutTheCardGrantCardFilesAndFoldersFail() throws Exception {
        SdCard.insert();
        File song = write(internal, "Music/song.mp3", "abc");
        File tune = write(SdCard.ROOT, "Music/tune.mp3", "abc");
        File dest = new File(SdCard.ROOT, "Dest");
        dest.mkdir();
        ActivityController<scanerActivity> scan = Robolectric.buildActivity(scanerActivity.class,
                new Intent().putExtra("opId", 1)).setup();
        shadowOf(scan.get()).receiveResult(shadowOf(scan.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        finishTasks();
        finalActivity screen = selectAll(scan.get());
        move(screen, 1, dest.getPath());
        assertFailed(screen, "Could not move these files", "song.mp3", "tune.mp3");
        screen = selectAll(scan.get());
        move(screen, 0, null);
        assertFailed(screen, "Could not move these files", "tune.mp3");
        // The song has left Music, so its delete fails too.
        screen = selectAll(scan.get());
        delete(screen);
        finishTasks();
        assertFailed(screen, "Could not delete these files", "song.mp3", "tune.mp3");
        assertTrue(tune.exists());
    }

    @Test
    public void moveInternalToInternal() throws Exception {
        File song = write(internal, "Music/song.mp3", "abc");
        finalActivity screen = selectAll(1);
        move(screen, 0, null);
        assertMoved(song, new File(internal, "song.mp3"), screen);
    }

    @Test
    public void moveCardToCardFolder() throws Exception {
        SdCard.insert();
        File tune = write(SdCard.ROOT, "Music/tune.mp3", "abc");
        File dest = new File(SdCard.ROOT, "Dest");
        dest.mkdir();
        finalActivity screen = selectAll(1);
        move(screen, 1, dest.getPath());
        assertMoved(tune, new File(dest, "tune.mp3"), screen);
    }

    @Test
    public void moveCardToInternal() throws Exception {
        SdCard.insert();
        File tune = write(SdCard.ROOT, "Music/tune.mp3", "abc");
        finalActivity screen = selectAll(1);
        move(screen, 0, null);
        assertMoved(tune, new File(internal, "tune.mp3"), screen);
    }

    @Test
    public void moveInternalToCard() throws Exception {
        SdCard.insert();
        File song = write(internal, "Music/song.mp3", "abc");
        finalActivity screen = selectAll(1);
        move(screen, 1, null);
        assertMoved(song, new File(SdCard.ROOT, "song.mp3"), screen);
    }

    @Test
    public void stopEndsTheOperation() throws Exception {
        write(internal, "a.mp3", "x");
        write(internal, "b.mp3", "x");
        finalActivity screen = selectAll(1);
        delete(screen);
        screen.opControllButton.performClick();
        finishTasks();
        assertTrue(screen.fOperationDelInstance.isCancelled());
        assertEquals(View.VISIBLE, screen.postOpLayout.getVisibility());
        assertTrue(helper.filtrdFilePathsStringArrayList.isEmpty());
    }

    @Test
    public void moveWithoutCardOrFolderOnlyToasts() throws Exception {
        write(internal, "Music/song.mp3", "x");
        finalActivity screen = selectAll(1);
        chooseStorage(screen, 1);
        assertEquals("Storage can not be accessed", ShadowToast.getTextOfLatestToast());
        move(screen, 0, "");
        assertEquals("Please choose a target folder to move the files", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.commanLayout.getVisibility());
    }
}
