/*
 * Drives MyMessageReceiver through real broadcasts under Robolectric and watches two of its
 * effects: speech through TtsManager's TextToSpeech engine, and EventRefresh events on the default
 * EventBus. The user counts as logged in only when the "login_token" preference is set; without it
 * no action produces speech or an event. setUp clears the process-wide TtsManager.instance and
 * registers the Refreshes collector, and tearDown unregisters it, so every test starts with no
 * engine and an empty list.
 */
package com.obveren.ldy.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.obveren.ldy.event.EventRefresh;
import com.obveren.ldy.ui.tts.TtsManager;
import com.obveren.ldy.util.SharedPrefUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyMessageReceiverTest {

    /**
     * Records getWhich of every EventRefresh in arrival order, so a test can compare the exact
     * sequence, repeats included.
     */
    public static class Refreshes {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onRefresh(EventRefresh event) {
            codes.add(event.getWhich());
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Refreshes refreshes = new Refreshes();

    @Before
    public void setUp() {
        // The speaker is one per process; each test starts with none.
        TtsManager.instance = null;
        EventBus.getDefault().register(refreshes);
    }

    @After
    public void tearDown() {
        // The default bus is static and can outlive one test, so a collector left registered would
        // keep collecting events from later tests.
        EventBus.getDefault().unregister(refreshes);
    }

    private void send(String action) {
        // setPackage limits delivery to this app's receivers, and the extras give the receiver the
        // fields a push message carries.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra("title", "New task").putExtra("summary", "s").putExtra("messageId", "m1"));
        // Robolectric queues broadcasts on the main looper, so draining it makes the receiver run
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMessageWhileLoggedInIsSpokenAndReloadsTheMissions() {
        SharedPrefUtils.getInstance().putString("login_token", "token");
        send(MessageReceiver.ACTION_MESSAGE);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Fires the engine's init listener with SUCCESS, as a finished engine start would, then
        // drains the looper before checking what was said.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        // The spoken text is a fixed phrase, not the "New task" title sent as an extra.
        assertEquals("您有新的运输任务", shadowOf(tts).getLastSpokenText());
        // A list of exactly one 3001 means one refresh per message.
        assertEquals(List.of(3001), refreshes.codes);
        // Android hands each broadcast to a new receiver; the next message is spoken by the same,
        // ready engine.
        new MyMessageReceiver().onReceive(app, new Intent(MessageReceiver.ACTION_MESSAGE));
        shadowOf(Looper.getMainLooper()).idle();
        // The same instance means no second TextToSpeech was built. This second intent carries no
        // extras and is still spoken, so the two entries counted below are the two messages.
        assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    public void loggedOutNothingIsSpokenOrPostedAndNotificationsAreOnlyLogged() {
        // All four actions are sent without a stored token.
        for (String action : new String[] {MessageReceiver.ACTION_MESSAGE, MessageReceiver.ACTION_NOTIFICATION,
                MessageReceiver.ACTION_NOTIFICATION_OPENED, MessageReceiver.ACTION_NOTIFICATION_REMOVED}) {
            send(action);
        }
        // Null means no TextToSpeech was ever created, because TtsManager was never asked to
        // speak.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(List.of(), refreshes.codes);
    }
}
