/*
 * Checks the main screen's personal tab: the cache size it shows and clears, the link to the
 * profile, and logout. personalTab logs in, sets up MainActivity, taps the tab and drains the main
 * looper so the tab's views exist. It also stores the controller that destroy uses after each
 * test, so every test must call it first.
 */
package com.obveren.ldy.module.business.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obveren.ldy.Backend;
import com.obveren.ldy.R;
import com.obveren.ldy.module.authentication.LoginActivity;
import com.obveren.ldy.module.main.MainActivity;
import com.obveren.ldy.util.SharedPrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /** The main screen on its personal tab. */
    private MainActivity personalTab() throws Exception {
        Backend.login();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_personal).performClick();
        // The tab switch is queued on the main looper, and views on the tab can be found only
        // after it runs.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    @Test
    public void opensMyProfileAndShowsAndClearsTheCache() throws Exception {
        File cached = new File(app.getCacheDir(), "cached.bin");
        // One file of 5 × 1024 bytes makes the size read 5KB; clearing must delete it and read
        // 0KB.
        Files.write(cached.toPath(), new byte[5 * 1024]);
        MainActivity activity = personalTab();
        TextView size = activity.findViewById(R.id.tv_cache_size);
        assertEquals("5KB", size.getText().toString());

        activity.findViewById(R.id.layout_clear_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("0KB", size.getText().toString());

        activity.findViewById(R.id.layout_my_profile).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheTokenClosesTheMainScreenAndOpensLogin() throws Exception {
        MainActivity activity = personalTab();
        // Read before logout so the same token can be tried against the server afterwards.
        String token = SharedPrefUtils.getInstance().getString("login_token", "");
        activity.findViewById(R.id.btn_logout).performClick();
        Backend.waitFor(activity::isFinishing);
        // Logout must leave an empty token behind, not merely a different one.
        assertEquals("", SharedPrefUtils.getInstance().getString("login_token", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The server no longer takes the old token.
        String host = SharedPrefUtils.getInstance().getString("host", "");
        // A 401 for the old token from /capacity/info shows that logout ended the session on the
        // server, not only on the phone.
        assertEquals(401, Backend.post(host + "/capacity/info", "token=" + token).getInt("status"));
    }
}
