package com.dalvifen.jkcz.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads with the prefix and a counter from 1, e.g. "uil-pool-1", at the given priority.
 */
public class DefaultThreadFactory implements ThreadFactory {
    private final AtomicInteger mThreadNumber = new AtomicInteger(1);
    private final int mThreadPriority;
    private final String mNamePrefix;

    public DefaultThreadFactory(int threadPriority, String namePrefix) {
        this.mThreadPriority = threadPriority;
        this.mNamePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, mNamePrefix + mThreadNumber.getAndIncrement());
        t.setPriority(mThreadPriority);
        return t;
    }
}
