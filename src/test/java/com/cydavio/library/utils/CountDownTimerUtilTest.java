/*
 * Checks CountDownTimerUtil with a 3000 ms span and a 1000 ms interval on Robolectric's main
 * looper. Run to the end, it ticks at 3000, 2000 and 1000 and then finishes. Cancelled at 1500 ms,
 * it has ticked twice, reports cancel, and never finishes.
 */
package com.cydavio.library.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerUtilTest {

    private final List<String> events = new ArrayList<>();

    private CountDownTimerUtil timer() {
        return new CountDownTimerUtil(3000, 1000) {
            public void onTick(long millisUntilFinished) { events.add("tick " + millisUntilFinished); }
            public void onFinish() { events.add("finish"); }
            public void onCancel() { events.add("cancel"); }
        }.start();
    }

    @Test
    public void ticksEachIntervalThenFinishesOrStopsWhenCancelled() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        timer();
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals("[tick 3000, tick 2000, tick 1000, finish]", events.toString());
        events.clear();
        CountDownTimerUtil timer = timer();
        // 1500 ms covers only the ticks at 0 and 1000 ms.
        looper.idleFor(Duration.ofMillis(1500));
        timer.cancel();
        // Idling past the end shows that no tick or finish follows the cancel.
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals("[tick 3000, tick 2000, cancel]", events.toString());
    }
}
