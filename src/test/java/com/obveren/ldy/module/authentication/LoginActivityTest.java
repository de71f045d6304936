/*
 * Fills LoginActivity's phone and password fields and taps login, then checks the outcome. An
 * accepted login stores a token and opens MainActivity, a refused one toasts and stays, and an
 * empty password is stopped before any request. fill() only clicks, so each test waits for the
 * asynchronous answer itself.
 */
package com.obveren.ldy.module.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obveren.ldy.Backend;
import com.obveren.ldy.R;
import com.obveren.ldy.module.main.MainActivity;
import com.obveren.ldy.util.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity fill(String phone, String password) {
        // A fresh activity each time, built through create, start and resume so its fields exist
        // before they are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginStoresTheTokenAndOpensTheMainScreen() throws Exception {
        Backend.start();
        LoginActivity activity = fill("13800138000", "123456");
        // Finishing the login screen is the sign that the answer has been handled.
        Backend.waitFor(activity::isFinishing);
        // The token is kept under login_token; "" is the default read when nothing was stored.
        assertFalse(SharedPrefUtils.getInstance().getString("login_token", "").isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRefusedLoginSaysSoAndStays() throws Exception {
        Backend.start();
        LoginActivity activity = fill("13800138000", "wrong");
        // The refusal shows as a toast, so the test waits on that rather than on finishing, which
        // never comes.
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertEquals("", SharedPrefUtils.getInstance().getString("login_token", ""));
    }

    @Test
    public void anEmptyPasswordSendsNothing() {
        // No Backend.start() here: the empty field is caught before anything is sent.
        LoginActivity activity = fill("13800138000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A null here means no screen was started by the tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
    }
}
