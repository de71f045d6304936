/*
 * Shared helper for the app's tests. It points the app at a StandInServer, logs in over plain
 * HTTP, and pumps the main looper until an asynchronous answer arrives. start must run before the
 * app makes requests, since it writes the host the app reads; login calls start itself.
 */
package com.obveren.ldy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obveren.ldy.util.SharedPrefUtils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

/**
 * What the app's tests share: the stand-in server as the app's "host", a login, and waiting for
 * the answers that reach the main thread.
 */
public final class Backend {

    private Backend() {
    }

    /** Starts the server once, restores its data and stores its address as "host". */
    public static StandInServer start() {
        StandInServer server = StandInServer.start();
        // Reset runs on every call, so each test begins from the server's initial data.
        server.reset();
        SharedPrefUtils.getInstance().putString("host", server.url());
        return server;
    }

    /** {@link #start()}, then logs the driver in and stores the token as "login_token". */
    public static String login() throws Exception {
        String token = post(start().url() + "/user/login", "phone=13800138000&password=123456")
                .getJSONObject("data").getString("token");
        SharedPrefUtils.getInstance().putString("login_token", token);
        return token;
    }

    /** Posts a form to the server and gives its answer. */
    public static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST whose body is the form.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole body as UTF-8; an HTTP error status makes getInputStream throw.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round first runs the tasks queued on the main looper, where background answers
            // are delivered, and only then tests the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once the 10000 ms deadline has passed; the sleep gives worker threads
            // time between rounds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
