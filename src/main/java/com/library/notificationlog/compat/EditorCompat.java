/*
 * Saves SharedPreferences edits with apply when Editor has that method, which is found once by
 * reflection, and otherwise falls back to commit.
 */
package com.library.notificationlog.compat;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorCompat {

    private static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            // A null method sends every call straight to commit.
            return null;
        }
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException | IllegalAccessException e) {
                // fall through
            }
        }
        // Reached when apply is missing or its reflective call fails, so the edit is still
        // written.
        editor.commit();
    }
}
