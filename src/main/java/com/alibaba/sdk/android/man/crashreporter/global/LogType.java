/*
 * Names the kinds of text in a crash report; each collector member files its text under one of
 * these.
 */
package com.alibaba.sdk.android.man.crashreporter.global;

/**
 * The kinds of text a crash report carries, one per collector.
 */
public enum LogType {
    DEFAULT,
    SYSTEM_INFO,
    ACTIVITY_MONITOR,
    SYS_LOG,
    EVENTS_LOG,
    RADIO_LOG
}
