/*
 * Stores one log record as its level, tag and message, read back through getters and fixed once
 * built.
 */
package com.library.notificationlog;

/**
 * One logged line: its level (as in android.util.Log), tag and message.
 */
public final class LogEntry {
    private final int level;
    private final String tag;
    private final String message;

    /**
     * Package-private, so entries are made only inside this package.
     */
    LogEntry(int level, String tag, String message) {
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
