/*
 * Runs logcat as a child process to dump the tail of one log buffer and returns its output as
 * text. The buffer follows the member's type, the output is read line by line until the process
 * ends, and failures come back as text instead of exceptions.
 */
package com.alibaba.sdk.android.man.crashreporter.collector;

import com.alibaba.sdk.android.man.crashreporter.global.LogType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Dumps the last lines of one log buffer (main, events or radio, by its type) through the
 * device's logcat; where there is no log reader the text says so.
 */
final class LogDumper implements CollectorGroup.Member {
    /**
     * Kept as a string since it is passed straight to logcat's -t option.
     */
    private static final String MAX_LINES = "500";

    private final LogType type;

    LogDumper(LogType type) {
        this.type = type;
    }

    @Override
    public LogType getType() {
        return type;
    }

    @Override
    public String collect() {
        // Any type other than events or radio, SYS_LOG included, reads the main buffer.
        String buffer = type == LogType.EVENTS_LOG ? "events" : type == LogType.RADIO_LOG ? "radio" : "main";
        StringBuilder text = new StringBuilder();
        try {
            // -d dumps and exits instead of following the log, and merging stderr into stdout puts
            // logcat's own errors into the report text.
            Process process = new ProcessBuilder("logcat", "-d", "-v", "time", "-t", MAX_LINES, "-b", buffer)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            }
            // Waiting only after the output is drained keeps the child from blocking on a full
            // pipe.
            process.waitFor();
        } catch (IOException e) {
            // Reached when the process can't be started or read, e.g. where logcat is missing.
            text.append("no log reader: ").append(e.getMessage()).append('\n');
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and returns whatever text was read so
            // far.
            Thread.currentThread().interrupt();
        }
        return text.toString();
    }
}
