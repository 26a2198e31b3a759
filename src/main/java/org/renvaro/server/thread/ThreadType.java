package org.renvaro.server.thread;

/**
 * The thread some work must run on: the server's main thread (SYNC), a thread off it (ASYNC), or
 * any thread.
 */
public enum ThreadType {
    /**
     * A separate enum from TaskThreadType with the same values; a value of one is not a value of
     * the other.
     */
    SYNC, ASYNC, ANY
}
