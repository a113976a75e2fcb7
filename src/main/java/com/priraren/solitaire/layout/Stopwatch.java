package com.priraren.solitaire.layout;

/**
 * A held watch ignores resume() until release() clears the hold and then resumes it.
 */
public final class Stopwatch {

    private boolean held, frozen;

    private long baseTime, frozenAt;

    public final void resume() {
        if (held) {
            return;
        }
        if (frozen) {
            frozen = false;
            baseTime += System.currentTimeMillis() - frozenAt;
        }
    }

    public final void hold() {
        held = true;
        // held is set before freezing, so any resume() calls made while held have no effect.
        freeze();
    }

    /**
     * Returns false and keeps the existing freeze time when the watch is already frozen.
     */
    public final boolean freeze() {
        if (frozen) {
            return false;
        }
        frozen = true;
        frozenAt = System.currentTimeMillis();
        return true;
    }

    public final long elapsed() {
        if (frozen) {
            return Math.max(0L, frozenAt - baseTime);
        }
        return System.currentTimeMillis() - baseTime;
    }

    public final void setElapsed(long elapsed) {
        long now = System.currentTimeMillis();
        baseTime = now - elapsed;
        // A frozen watch also restarts its freeze at this instant.
        if (frozen) {
            frozenAt = now;
        }
    }

    /**
     * Zeroes the watch and leaves it frozen and held until release(), which the first move calls.
     */
    public final void reset() {
        held = true;
        frozen = true;
        baseTime = frozenAt = System.currentTimeMillis();
    }

    public final void release() {
        held = false;
        resume();
    }
}
