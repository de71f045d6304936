/*
 * Points the app's stored host at the StandInServer, launches whatever activity the launch intent
 * resolves to, and prints the visible text of its view tree. start() writes the preference before
 * it builds the activity, so the screen finds the host while it is being created. print() then
 * walks the decor view depth-first on its own.
 */
package com.obveren.ldy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInServer;

/**
 * The start: does the host's part. Starts the stand-in server, stores its address as "host",
 * launches the launcher activity that the manifest names and prints the text that screen shows.
 * Kept out of the default test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the host is stored before the activity below is
        // created.
        context.getSharedPreferences("Obveren-ldy-driver", Context.MODE_PRIVATE).edit()
                .putString("host", StandInServer.start().url()).commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher the manifest names is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are inflated and laid out before printing.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields extend TextView, so they are printed here too.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets; a null hint concatenates to "[null]",
            // which the next check drops, so a field with neither text nor hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!"[null]".equals(shown)) {
                System.out.println(shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
