/*
 * Thin wrapper over one private SharedPreferences file named "Obveren-ldy-driver", reached through
 * a singleton created when the class loads. Each call looks the file up through the application
 * instance. Every read or write catches any exception, logs it under "SPUtil" and carries on.
 */
package com.obveren.ldy.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.obveren.ldy.app.HApplication;

public class SharedPrefUtils {
    private static SharedPrefUtils instance = new SharedPrefUtils();

    private static synchronized void createInstance() {
        // The eager field initializer has already set instance, so this path runs only if it is
        // null.
        if (null == instance) {
            instance = new SharedPrefUtils();
        }
    }

    public static SharedPrefUtils getInstance() {
        if (null == instance) {
            createInstance();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Looked up on every call rather than cached; if HApplication.getInstance fails, the catch
        // in the calling method handles it.
        return HApplication.getInstance().getSharedPreferences("Obveren-ldy-driver", android.content.Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        try {
            SharedPreferences pre = getPreferences();
            if (pre != null) {
                SharedPreferences.Editor editor = pre.edit();
                editor.putInt(key, value);
                // commit writes the change before returning, on the calling thread.
                editor.commit();
            }
        } catch (Exception e) {
            Log.e("SPUtil", "", e);
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            SharedPreferences pre = getPreferences();
            if (pre != null) {
                return pre.getString(key, defaultValue);
            }
        } catch (Exception e) {
            Log.e("SPUtil", "", e);
            // Any read failure, such as a stored value that is not a String, returns the default.
            return defaultValue;
        }
        return defaultValue;
    }

    public void putString(String key, String value) {
        try {
            SharedPreferences pre = getPreferences();
            if (pre != null) {
                SharedPreferences.Editor editor = pre.edit();
                editor.putString(key, value);
                editor.commit();
            }
        } catch (Exception e) {
            Log.e("SPUtil", "", e);
        }
    }

    public void putBoolean(String key, boolean value) {
        try {
            SharedPreferences pre = getPreferences();
            if (pre != null) {
                SharedPreferences.Editor editor = pre.edit();
                editor.putBoolean(key, value);
                editor.commit();
            }
        } catch (Exception e) {
            Log.e("SPUtil", "", e);
        }
    }
}
