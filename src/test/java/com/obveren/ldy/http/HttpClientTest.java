/*
 * Runs HttpClient.send against a local JDK HttpServer and records, through an HttpCallback
 * subclass, which callbacks fire, in what order and on which thread. Each test starts a fresh
 * server on a free port and stops it afterwards; the handler logs every request it gets into
 * received and answers by path. Recorder.await idles the Robolectric main looper while it waits,
 * because the assertions need the callbacks on the main thread, and there queued work runs only
 * when the looper is idled.
 */
package com.obveren.ldy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obveren.ldy.model.personal.Personal;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;
    /** "METHOD content-type body" of each request the server got. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Recorded before answering, so a request counts even when its reply later fails to
            // parse.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            String path = exchange.getRequestURI().getPath();
            // /json answers a body that Personal can parse, /bad an unparsable one, and every
            // other path plain text; the status is always 200, so a parse failure can come only
            // from the body.
            byte[] answer = (path.equals("/json") ? "{\"status\":200,\"msg\":\"ok\",\"data\":{\"name\":\"Li\"}}"
                    : path.equals("/bad") ? "not json" : "plain answer").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Built from the bound address, since the port is known only after create.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records each callback with whether it ran on the main thread. */
    private static class Recorder<T> extends HttpCallback<T> {
        final List<String> calls = new ArrayList<>();
        /**
         * Returned from check(); a test sets it to false to see that the request is not sent.
         */
        boolean allow = true;
        T result;

        @Override
        public boolean check(Request request, Context context) {
            calls.add("check");
            return allow;
        }

        @Override
        public void onFailure(Request request, Exception e) {
            // A callback that did not run on the main looper is recorded with the "(off main)"
            // suffix, which makes the list assertions fail.
            calls.add("failure" + (isMain() ? "" : "(off main)"));
        }

        @Override
        public void onSuccess(T t) {
            result = t;
            calls.add("success" + (isMain() ? "" : "(off main)"));
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }

        private static boolean isMain() {
            return Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Polls for up to 10 s until finish is recorded, idling the main looper each round so
         * queued callbacks run; on timeout it returns quietly and the caller's assertions fail.
         */
        void await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (!calls.contains("finish") && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    private static Map<String, String> params(String key, String value) {
        // LinkedHashMap keeps insertion order, so the posted body is predictable.
        Map<String, String> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void postsTheFormAndHandsStringAndGsonResultsToTheMainThread() throws Exception {
        // The empty body makes an anonymous subclass, whose generic superclass keeps String as its
        // type argument at run time.
        Recorder<String> text = new Recorder<String>() {
        };
        HttpClient.send(base + "/text", params("token", "abc"), text, null);
        text.await();
        // The client posts a form-encoded body with os=2 placed before the given params, so
        // token=abc arrives as os=2&token=abc.
        assertEquals(Collections.singletonList("POST application/x-www-form-urlencoded os=2&token=abc"), received);
        // With no "(off main)" suffix, success and finish both ran on the main thread, after
        // check.
        assertEquals(List.of("check", "success", "finish"), text.calls);
        assertEquals("plain answer", text.result);

        Recorder<Personal> json = new Recorder<Personal>() {
        };
        HttpClient.send(base + "/json", params("a", "1"), json, null);
        json.await();
        assertEquals(List.of("check", "success", "finish"), json.calls);
        // The JSON body is read into Personal: status 200, and data.name "Li".
        assertEquals(200, json.result.getStatus());
        assertEquals("Li", json.result.getData().getName());
    }

    @Test
    public void failuresReachOnFailureAndAFalseCheckSendsNothing() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder<String> refused = new Recorder<String>() {
        };
        HttpClient.send("http://127.0.0.1:" + closedPort + "/text", params("a", "1"), refused, null);
        refused.await();
        assertEquals(List.of("check", "failure", "finish"), refused.calls);

        Recorder<Personal> unparsable = new Recorder<Personal>() {
        };
        HttpClient.send(base + "/bad", params("a", "1"), unparsable, null);
        unparsable.await();
        // A 200 reply that is not JSON for Personal still ends in onFailure, followed by finish.
        assertEquals(List.of("check", "failure", "finish"), unparsable.calls);

        Recorder<String> stopped = new Recorder<String>() {
        };
        stopped.allow = false;
        // Not awaited: with check returning false no finish comes, and the await on the next
        // request gives this one time to have sent anything.
        HttpClient.send(base + "/text", params("a", "1"), stopped, null);
        Recorder<String> after = new Recorder<String>() {
        };
        HttpClient.send(base + "/text", params("b", "2"), after, null);
        after.await();
        assertEquals(List.of("check"), stopped.calls);
        // Only /bad and b=2 reached the server, because the refused port never connects and the
        // stopped request was never sent, so b=2 is entry 1.
        assertEquals(2, received.size());
        assertTrue(received.get(1).endsWith("os=2&b=2"));

        // A server that does not answer the connection fails the request after 20 seconds.
        java.lang.reflect.Field client = HttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        assertEquals(20000, ((com.squareup.okhttp.OkHttpClient) client.get(HttpClient.getInstance())).getConnectTimeout());
    }
}
