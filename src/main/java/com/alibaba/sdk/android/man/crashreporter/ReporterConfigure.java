package com.alibaba.sdk.android.man.crashreporter;

/**
 * Switches for the optional collectors of a crash report.
 */
public class ReporterConfigure {
    /** Records the activities started, resumed and stopped. */
    public boolean enableActivityMonitor;
    /** Dumps the main log buffer. */
    public boolean enableDumpSysLog;
    /** Dumps the events log buffer. */
    public boolean enableDumpEventsLog;
    /** Dumps the radio log buffer. */
    public boolean enableDumpRadioLog;
}
