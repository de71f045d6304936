/*
 * Drives NotificationLog end to end against Robolectric's notification manager. Entries added
 * after init are summed into one notification, and the filter and level narrow which entries
 * count. Both settings are saved to shared preferences and read back by a later init. clear
 * removes the entries and the notification.
 */
package com.library.notificationlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationLogTest {

    /**
     * Looks up the notification posted under id 1138, or null once it has been cancelled.
     */
    private static Notification shown(NotificationManager manager) {
        return shadowOf(manager).getNotification(1138);
    }

    @Test
    public void showsFiltersPersistsAndClearsEntries() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationLog.init(app, android.R.drawable.stat_sys_warning, "Log");
        NotificationLog.add(Log.INFO, "net", "first");
        NotificationLog.add(Log.ERROR, "db", "second");
        NotificationLog.add(Log.INFO, "db", "third");

        // number counts the entries shown, and the text is the earliest of them, here "first".
        assertEquals(3, shown(manager).number);
        assertEquals("first", shown(manager).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        NotificationLog.setFilter("db");
        // The filter "db" keeps second and third, so number is 2 and the text is "second".
        assertEquals(2, shown(manager).number);
        assertEquals("second", shown(manager).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationLog.setLevel(Log.INFO);
        // Level INFO then drops the ERROR entry "second", leaving only "third".
        assertEquals(1, shown(manager).number);
        assertEquals("third", shown(manager).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        SharedPreferences saved = app.getSharedPreferences("notification_log", Context.MODE_PRIVATE);
        assertEquals("db", saved.getString("filter", null));
        assertEquals(Log.INFO, saved.getInt("level", 0));
        // A later start restores the saved filter and level.
        saved.edit().putString("filter", "net").putInt("level", Log.ERROR).commit();
        // This init reads back the values written just before it.
        NotificationLog.init(app, android.R.drawable.stat_sys_warning, "Log");
        assertEquals("net", NotificationLog.getFilter());
        assertEquals(Log.ERROR, NotificationLog.getLevel());

        NotificationLog.clear();
        assertTrue(NotificationLog.getEntries().isEmpty());
        assertNull(shown(manager));
    }
}
