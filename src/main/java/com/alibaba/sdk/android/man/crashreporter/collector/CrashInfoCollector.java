/*
 * Assembles the crash reporter's collectors from configuration and merges their output on demand.
 * init fills a CollectorGroup with a default collector and a system-info collector. Depending on
 * configuration flags, it also adds an activity monitor and log dumpers for system, events and
 * radio logs. getLogs and getInfo then build fresh maps from the group and from providers
 * registered through attachInfo. The activity monitor is also kept in its own field so its summary
 * can be read.
 */
package com.alibaba.sdk.android.man.crashreporter.collector;

import android.content.Context;

import com.alibaba.sdk.android.man.crashreporter.ReporterConfigure;
import com.alibaba.sdk.android.man.crashreporter.core.CollectorCallback;
import com.alibaba.sdk.android.man.crashreporter.core.collector.common.InfoProvider;
import com.alibaba.sdk.android.man.crashreporter.collector.ActivityMonitor;
import com.alibaba.sdk.android.man.crashreporter.collector.DefaultCollector;
import com.alibaba.sdk.android.man.crashreporter.collector.LogDumper;
import com.alibaba.sdk.android.man.crashreporter.collector.SystemInfoCollector;
import com.alibaba.sdk.android.man.crashreporter.global.LogType;
import com.alibaba.sdk.android.man.crashreporter.logging.Logger;
import com.alibaba.sdk.android.man.crashreporter.report.CrashReportSink;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class CrashInfoCollector implements Collector{

    private CollectorGroup collectors = new CollectorGroup(this);
    private InfoRegistry infos = new InfoRegistry(this);
    /**
     * Stays null unless init ran with a context and enableActivityMonitor set; getMonitorSummary
     * relies on that.
     */
    private ActivityMonitor activityMonitor = null;


    // ****************
    // Collector component.
    // ****************
    @Override
    public void init(ReporterConfigure configure , Context context, CrashReportSink sink, CollectorCallback callback) {
        try{
            // Without a context nothing is registered, so later getLogs calls see no collectors.
            if(context != null){

                DefaultCollector dc = new DefaultCollector();
                this.collectors.add(dc);

                SystemInfoCollector sic = new SystemInfoCollector(context);
                this.collectors.add(sic);

                if(configure.enableActivityMonitor){
                    this.activityMonitor = new ActivityMonitor(context, sink, callback);
                    this.collectors.add(activityMonitor);
                }
                if(configure.enableDumpSysLog){
                    LogDumper sldc = new LogDumper(LogType.SYS_LOG);
                    this.collectors.add(sldc);
                }
                if(configure.enableDumpEventsLog){
                    LogDumper edc = new LogDumper(LogType.EVENTS_LOG);
                    this.collectors.add(edc);
                }
                if(configure.enableDumpRadioLog){
                    LogDumper rldc = new LogDumper(LogType.RADIO_LOG);
                    this.collectors.add(rldc);
                }

            } else {
                Logger.logError( "init collector failure!");
            }
        } catch (Exception e) {
            // Any exception, including one from a null configure, stops registration midway but
            // keeps the collectors already added.
            Logger.logException( "init collector err!" , e);
        }
    }
        
    @Override
    public Map<LogType, String> getLogs() {
        // A new EnumMap keyed by LogType is built on every call, so results are never shared
        // between calls.
        Map<LogType , String> results = new EnumMap(LogType.class);
        collectors.collectLogs(results);
        return results;
    }

    @Override
    public Map<String, String> getInfo() {
        Map<String, String> map = new HashMap<String, String>();
        infos.collectInfo(map);
        return map;
    }

    // ****************
    // Public function.
    // ****************
    public void attachInfo(InfoProvider info) {
        infos.register(info);
    }

    @Override
    public String getMonitorSummary() {
        // Empty string, not null, when no monitor was created.
        return activityMonitor != null ? activityMonitor.getSummary() : "";
    }
}
