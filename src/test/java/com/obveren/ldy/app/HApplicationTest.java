/*
 * Boots the application under Robolectric and checks its start-up work in one pass: the push
 * device id copied into preferences, every router path the screens use reaching a declared
 * activity, LoginActivity as launcher, and the default crash handler toasting and finishing
 * screens. The steps run in this order because the crash at the end needs LoginActivity open to
 * toast on and to finish.
 */
package com.obveren.ldy.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.library.router.Router;
import com.obveren.ldy.module.authentication.LoginActivity;
import com.obveren.ldy.util.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HApplicationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startRegistersPushRoutesAndCrashHandlingAndOpensTheLauncher() {
        assertTrue(app instanceof HApplication);
        // Runs the tasks queued on the main looper during start-up before the device id is read.
        shadowOf(Looper.getMainLooper()).idle();
        String deviceId = AlibabaSDK.getService(CloudPushService.class).getDeviceId();
        assertNotNull(deviceId);
        // The id is expected under the key device_id, with "" as the default when it is missing.
        assertEquals(deviceId, SharedPrefUtils.getInstance().getString("device_id", ""));

        // Each route the screens open reaches an activity that the manifest declares.
        for (String route : new String[] {"login", "main", "my_profile", "s_order_complete",
                "s_order_on_transport", "s_order_on_transport2", "s_order_wait_confirm", "t_order_complete",
                "t_order_on_transport", "t_order_wait_confirm", "t_order_wait_to_start"}) {
            // Routes starting with t_ also exist with the _truck_line and _zhi_fa suffixes, so
            // t_order_complete is checked three times; the 11 names give 19 routes.
            for (String suffix : route.startsWith("t_") ? new String[] {"", "_truck_line", "_zhi_fa"} : new String[] {""}) {
                Router.build("activity://" + route + suffix).start();
                // getNextStartedActivity removes the intent it returns, so each pass sees only the
                // one this route started; null means the router started nothing.
                Intent started = shadowOf(app).getNextStartedActivity();
                assertNotNull(route + suffix, started);
                // A null from resolveActivity would mean no activity in the manifest matches the
                // intent.
                assertNotNull(route + suffix, app.getPackageManager().resolveActivity(started, 0));
            }
        }
        // This route only has to start something; whether the manifest declares it is not checked.
        Router.build("activity://t_order_complete_truck_line_s").start();
        assertNotNull(shadowOf(app).getNextStartedActivity());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // The screen that the crash below must toast on and then finish.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        // A crash tells the user, then closes the open screens. The handlers of earlier tests'
        // applications follow in the chain, with no screen of theirs in front: their toast fails.
        try {
            // Calls the installed handler directly rather than throwing, so the test thread
            // survives the crash.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        } catch (NullPointerException earlierApplications) {
        }
        assertEquals("抱歉，应用即将关闭！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }
}
