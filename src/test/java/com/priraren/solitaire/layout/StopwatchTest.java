/*
 * Checks that a reset Stopwatch ignores resume until release starts it, and that freeze stops it
 * again.
 */
package com.priraren.solitaire.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StopwatchTest {

    @Test
    public void aResetWatchStaysFrozenUntilReleased() throws InterruptedException {
        Stopwatch watch = new Stopwatch();
        watch.reset();
        watch.setElapsed(5_000);
        watch.resume();
        Thread.sleep(50);
        // resume alone does not start a reset watch.
        assertEquals(5_000, watch.elapsed());
        watch.release();
        Thread.sleep(50);
        // Once released it counts on from 5 s.
        assertTrue(watch.elapsed() >= 5_050);
        watch.freeze();
        long frozen = watch.elapsed();
        Thread.sleep(50);
        assertEquals(frozen, watch.elapsed());
    }
}
