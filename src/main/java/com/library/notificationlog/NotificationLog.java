/*
 * Keeps an in-memory list of log entries and mirrors it in a single notification with id 1138,
 * posted on its own channel from API 26. init must run first, because it stores the application
 * context, the notification manager and the preferences that add, setFilter, setLevel and clear
 * rely on. Each add, setFilter and setLevel call rebuilds the whole notification through
 * updateNotification, which shows only entries that match the current level and tag filter. Filter
 * and level are saved through EditorCompat, so init restores them on the next start.
 */
package com.library.notificationlog;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.library.notificationlog.compat.EditorCompat;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Process-wide log kept in one eagerly created instance. Setters, add and clear do nothing
 * until init has set the context.
 */
public final class NotificationLog {
    private static final NotificationLog instance = new NotificationLog();
    private static final String CHANNEL_ID = "notification_log";
    private static boolean initialized = false;
    private static boolean started = false;
    private Context context;
    private boolean active = true;
    private NotificationManager notificationManager;
    private PendingIntent contentIntent;
    private PendingIntent clearIntent;
    private PendingIntent levelIntent;
    private PendingIntent filterIntent;
    private int iconResId;
    private String contentTitle;
    private boolean showActions;
    /**
     * Compared by equals against each entry's tag; null shows every tag.
     */
    private String filter;
    /**
     * Stays 0 until init reads the saved value, so getLevel returns 0 before init and 2 after a
     * first init.
     */
    private int level;
    private SharedPreferences preferences;
    /**
     * Each tag appears once however often it is added, and clear does not empty this set.
     */
    private HashSet<String> tags = new HashSet<>();
    /**
     * updateNotification scans the whole list on every redraw.
     */
    private ArrayList<LogEntry> entries = new ArrayList<>();

    private NotificationLog() {}

    /**
     * Sets the context, icon and title of the log notification and restores the saved filter and
     * level (level 2, all entries, when none was saved).
     */
    public static void init(Context context, int iconResId, String contentTitle) {
        // The application context is kept, so the instance holds no activity.
        instance.context = context.getApplicationContext();
        instance.iconResId = iconResId;
        instance.contentTitle = contentTitle;
        instance.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older devices skip creating one.
        if (Build.VERSION.SDK_INT >= 26) {
            instance.notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, contentTitle, NotificationManager.IMPORTANCE_LOW));
        }
        instance.preferences = context.getSharedPreferences("notification_log", Context.MODE_PRIVATE);
        instance.filter = instance.preferences.getString("filter", null);
        // The default 2 is the level that matches every entry.
        instance.level = instance.preferences.getInt("level", 2);
    }

    /**
     * Adds an entry, remembers its tag and redraws the notification.
     */
    public static void add(int level, String tag, String message) {
        if (instance.context != null) {
            // The entry is stored before the redraw, so it can appear in the notification that
            // follows.
            instance.entries.add(new LogEntry(level, tag, message));
            instance.tags.add(tag);
            instance.updateNotification();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (notificationManager != null) {
            // Uses the same id that updateNotification posts with.
            notificationManager.cancel(1138);
        }
        super.finalize();
    }

    public static String getFilter() {
        return instance.filter;
    }

    public static void setFilter(String filter) {
        if (instance.context != null) {
            instance.filter = filter;
            instance.updateNotification();
            // The notification is redrawn before the value is saved, so the display changes even
            // while the write is still pending.
            SharedPreferences.Editor editor = instance.preferences.edit();
            editor.putString("filter", filter);
            EditorCompat.apply(editor);
        }
    }

    public static int getLevel() {
        return instance.level;
    }

    public static void setLevel(int level) {
        if (instance.context != null) {
            instance.level = level;
            instance.updateNotification();
            SharedPreferences.Editor editor = instance.preferences.edit();
            editor.putInt("level", level);
            EditorCompat.apply(editor);
        }
    }

    public static ArrayList<LogEntry> getEntries() {
        // Copies the list of references, so callers can't add or remove internal entries, but they
        // share the same LogEntry objects.
        return new ArrayList<>(instance.entries);
    }

    public static ArrayList<String> getTags() {
        return new ArrayList<>(instance.tags);
    }

    public static void clear() {
        if (instance.context != null) {
            // The notification is cancelled rather than redrawn empty, and the next add posts it
            // again.
            instance.entries = new ArrayList<>();
            instance.notificationManager.cancel(1138);
        }
    }

    private void updateNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(iconResId).setContentTitle(this.contentTitle);
        if (showActions) {
            builder.addAction(0, "Filter", filterIntent).addAction(0, "Level", levelIntent).addAction(0, "Clear", clearIntent).setContentIntent(contentIntent);
        }
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        // count keeps growing past ten, so 15 matches give ten lines and a number of 15.
        int count = 0;
        for (int index = 0; index < entries.size(); index++) {
            // level 2 lets every entry through; a null filter matches every tag
            if ((level == 2 || level == entries.get(index).getLevel()) && (filter == null || filter.equals(entries.get(index).getTag()))) {
                // only the first ten matching entries are shown as lines
                if (count < 10) {
                    if (count == 0) {
                        // The first match, which is the oldest kept entry, becomes the collapsed
                        // text.
                        builder.setContentText(entries.get(index).getMessage());
                    }
                    style.addLine(entries.get(index).getMessage());
                }
                count++;
            }
        }
        builder.setNumber(count);
        builder.setStyle(style);
        // Posting with the fixed id replaces the previous notification instead of adding a new
        // one.
        notificationManager.notify(1138, builder.build());
    }
}
