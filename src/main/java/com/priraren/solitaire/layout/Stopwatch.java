package com.priraren.solitaire.layout;

/**
 * A held watch ignores stop() until release() clears the hold and then stops it.
 */
public final class Stopwatch {

    private boolean held, running;

    private long baseTime, runStart;

    public final void stop() {
        if (held) {
            return;
        }
        if (running) {
            running = false;
            baseTime += System.currentTimeMillis() - runStart;
        }
    }

    public final void hold() {
        held = true;
        // held is set before starting, so any stop() calls made while held have no effect.
        start();
    }

    /**
     * Returns false and keeps the existing run start when the watch is already running.
     */
    public final boolean start() {
        if (running) {
            return false;
        }
        running = true;
        runStart = System.currentTimeMillis();
        return true;
    }

    public final long elapsed() {
        if (running) {
            long l = runStart;
            return Math.max(0L, l - baseTime);
        }
        return System.currentTimeMillis() - baseTime;
    }

    public final void setElapsed(long l) {
        long now = System.currentTimeMillis();
        baseTime = now - l;
        // A running watch also restarts its current run at this instant.
        if (running) {
            runStart = now;
        }
    }

    /**
     * Zeroes the watch and leaves it frozen and held until release(), which the first move calls.
     */
    public final void reset() {
        held = true;
        running = true;
        baseTime = runStart = System.currentTimeMillis();
    }

    public final void release() {
        held = false;
        stop();
    }
}
