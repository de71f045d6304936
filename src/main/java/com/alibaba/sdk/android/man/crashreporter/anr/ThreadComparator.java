/*
 * Sorts threads for a dump: the main thread given at construction comes first, the rest follow by
 * name, and the id settles equal names.
 */
package com.alibaba.sdk.android.man.crashreporter.anr;

import java.util.Comparator;

/**
 * Orders threads with the main thread first, then by name, then by id.
 */
final class ThreadComparator implements Comparator<Thread> {
    private final Thread mainThread;

    ThreadComparator(Thread mainThread) {
        this.mainThread = mainThread;
    }

    @Override
    public int compare(Thread lhs, Thread rhs) {
        if (lhs == rhs) {
            return 0;
        }
        if (lhs == mainThread) {
            return -1;
        }
        if (rhs == mainThread) {
            return 1;
        }
        // Example: main, "b" (id 5) and "a" (id 9) sort as main, "a", "b"; two threads both named
        // "pool" sort by id, so distinct threads never compare as 0.
        int byName = lhs.getName().compareTo(rhs.getName());
        return byName != 0 ? byName : Long.compare(lhs.getId(), rhs.getId());
    }
}
