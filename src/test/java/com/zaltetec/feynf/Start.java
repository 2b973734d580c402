package com.zaltetec.feynf;

import android.widget.ListView;
import android.widget.TextView;

import com.android.externalstorage.SdCard;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start on this host, outside the default test run: `mvn test -Dtest=Start`. Lays out a
 * device's storage, launches MainActivity under Robolectric and prints the rows of its first screen.
 */
public class Start extends DeviceTest {

    @Test
    public void start() throws Exception {
        write(internal, "Music/song.mp3", "song");
        write(internal, "Documents/notes.txt", "notes");
        write(internal, "DCIM/photo.jpg", "photo");
        write(internal, "Download/backup.zip", "backup");
        SdCard.insert();
        write(SdCard.ROOT, "Music/tune.mp3", "tune");
        write(SdCard.ROOT, "Movies/clip.mp4", "clip");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView options = (ListView) main.findViewById(R.id.opListIdMain);
        for (int i = 0; i < options.getCount(); i++) {
            TextView row = (TextView) options.getAdapter().getView(i, null, options).findViewById(R.id.taskMenuTaskId);
            System.out.println(i + ": " + row.getText());
        }
    }
}
