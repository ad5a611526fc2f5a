/*
 * Keeps one process-wide server tick counter and at most one survival run at a time. Every public
 * method locks the shared INSTANCE, so ticking, creating and resetting never interleave.
 */
package com.example.examplemod.survival;

/**
 * Owns the server tick counter and the single active survival run.
 */
public final class HexSurvivalManager {

    public static final HexSurvivalManager INSTANCE = new HexSurvivalManager();

    private SurvivalRun activeRun;
    private long nextRunId = 1L;
    private long serverTick;

    private HexSurvivalManager() {
    }

    public synchronized long tick() {
        // The counter stops at Long.MAX_VALUE instead of wrapping to a negative value, so it never
        // decreases.
        if (serverTick < Long.MAX_VALUE) {
            serverTick++;
        }
        return serverTick;
    }

    public synchronized long getServerTick() {
        return serverTick;
    }

    public synchronized boolean hasRun() {
        return activeRun != null;
    }

    public synchronized SurvivalRun getRun() {
        return activeRun;
    }

    /**
     * A second call returns the run that already exists. A new run gets the next ID and the
     * current tick value.
     */
    public synchronized SurvivalRun createRun() {
        if (activeRun != null) {
            return activeRun;
        }
        activeRun = new SurvivalRun(nextRunId(), serverTick);
        return activeRun;
    }

    /**
     * Returns false when there was no run. The ID counter is not rewound, so the next createRun
     * gets a new ID.
     */
    public synchronized boolean resetRun() {
        if (activeRun == null) {
            return false;
        }
        activeRun = null;
        return true;
    }

    private long nextRunId() {
        long id = nextRunId;
        // IDs start at 1 and go up by one for each created run. Like the tick counter, they stop
        // advancing at Long.MAX_VALUE.
        if (nextRunId < Long.MAX_VALUE) {
            nextRunId++;
        }
        return id;
    }
}
