package org.renvaro.scheduler;

/**
 * The thread a piece of work must run on: the server's main thread (SYNC), a thread off it (ASYNC),
 * or whichever thread it is on already (ANY).
 */
public enum TaskThreadType {
    /**
     * ANY never moves work to another thread in PluginTaskScheduler.run.
     */
    SYNC, ASYNC, ANY
}
