/*
 * Checks CrashInfoCollector after it is initialised with a context. It should gather every log
 * type, record the lifecycle events of activities started later, and merge the info from attached
 * providers. Without a context it should gather nothing.
 */
package com.alibaba.sdk.android.man.crashreporter.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.sdk.android.man.crashreporter.ReporterConfigure;
import com.alibaba.sdk.android.man.crashreporter.core.collector.common.InfoProvider;
import com.alibaba.sdk.android.man.crashreporter.global.LogType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashInfoCollectorTest {

    /**
     * The subclass is public and static so Robolectric can create it, and its class name then
     * shows up in the monitor summary.
     */
    public static class MonitoredActivity extends Activity {
    }

    /**
     * Turns on the activity monitor and each log dump, so every LogType should be present.
     */
    private static ReporterConfigure everythingOn() {
        ReporterConfigure configure = new ReporterConfigure();
        configure.enableActivityMonitor = true;
        configure.enableDumpSysLog = true;
        configure.enableDumpEventsLog = true;
        configure.enableDumpRadioLog = true;
        return configure;
    }

    @Test
    public void collectsEachLogTheMonitorAndAttachedInfo() {
        CrashInfoCollector collector = new CrashInfoCollector();
        collector.init(everythingOn(), RuntimeEnvironment.getApplication(), null, null);
        // This runs after init, so the monitor is already listening when setup drives the activity
        // through create, start and resume.
        Robolectric.buildActivity(MonitoredActivity.class).setup();
        collector.attachInfo(new InfoProvider() {
            @Override
            public Map<String, String> getInfo() {
                return Collections.singletonMap("driver", "42");
            }
        });

        Map<LogType, String> logs = collector.getLogs();
        assertEquals(EnumSet.allOf(LogType.class), logs.keySet());
        // The system info log names the running API level; for example, a run on SDK 28 must
        // contain "API 28".
        assertTrue(logs.get(LogType.SYSTEM_INFO).contains("API " + android.os.Build.VERSION.SDK_INT));
        assertTrue(collector.getMonitorSummary().contains("started " + MonitoredActivity.class.getName()));
        assertTrue(collector.getMonitorSummary().contains("resumed " + MonitoredActivity.class.getName()));
        assertEquals("42", collector.getInfo().get("driver"));
    }

    @Test
    public void withoutAContextNothingIsCollected() {
        CrashInfoCollector collector = new CrashInfoCollector();
        // Same configuration, but with a null context: the later activity start is not recorded
        // and no log is produced.
        collector.init(everythingOn(), null, null, null);
        Robolectric.buildActivity(MonitoredActivity.class).setup();

        assertTrue(collector.getLogs().isEmpty());
        assertEquals("", collector.getMonitorSummary());
    }
}
