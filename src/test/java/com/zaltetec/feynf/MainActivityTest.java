package com.zaltetec.feynf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tappingARowOpensTheScanForThatOption() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView options = (ListView) main.findViewById(R.id.opListIdMain);
        assertEquals(7, options.getCount());
        shadowOf(options).performItemClick(3);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(scanerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(3, scan.getIntExtra("opId", -1));
    }

    @Test
    public void leavingTakesTwoBackPressesWithinTwoSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
