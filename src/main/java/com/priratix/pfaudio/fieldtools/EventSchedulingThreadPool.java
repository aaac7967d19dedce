package com.priratix.pfaudio.fieldtools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared fixed-size thread pool for running tasks.
 */
public class EventSchedulingThreadPool {
    /**
     * Shared by all instances; each constructor call replaces it, so one must run before execute
     * or shutdown.
     */
    private static ExecutorService exec;

    /** create a pool with a fixed number of threads */
    public EventSchedulingThreadPool(int nThreads){
        exec = Executors.newFixedThreadPool(nThreads);
    }


    public static void shutdown() {
        exec.shutdown();
    }


    public static void execute(Runnable command) {
        exec.execute(command);
    }
}
