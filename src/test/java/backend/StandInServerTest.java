package backend;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class StandInServerTest {

    private static final StandInServer server = StandInServer.start();

    private String token;

    /** Posts a form as the app does ("os" first) and returns the parsed answer. */
    private static JsonObject post(String path, String... params) throws IOException {
        StringBuilder form = new StringBuilder("os=2");
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(UTF_8));
        }
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), UTF_8)).getAsJsonObject();
    }

    private JsonArray missions(String lastFlag) throws IOException {
        JsonObject answer = post("/order/uncompletedlist", "lastFlag", lastFlag, "limit", "10", "token", token);
        assertEquals(200, answer.get("status").getAsInt());
        return answer.getAsJsonObject("data").getAsJsonArray("list");
    }

    @Before
    public void logIn() throws IOException {
        server.reset();
        token = post("/user/login", "phone", "13800138000", "password", "123456")
                .getAsJsonObject("data").get("token").getAsString();
    }

    @Test
    public void loginIssuesTheTokenThatEveryOtherCallNeeds() throws IOException {
        assertEquals(400, post("/user/login", "phone", "13800138000", "password", "654321").get("status").getAsInt());
        assertEquals(401, post("/capacity/info", "token", "forged").get("status").getAsInt());

        JsonObject profile = post("/capacity/info", "token", token).getAsJsonObject("data");
        assertEquals("13800138000", profile.get("phone").getAsString());
        HttpURLConnection picture = (HttpURLConnection) new URL(profile.get("cooPic").getAsString()).openConnection();
        assertEquals("image/png", picture.getContentType());

        assertEquals(200, post("/user/logout", "token", token).get("status").getAsInt());
        assertEquals(401, post("/capacity/info", "token", token).get("status").getAsInt());
    }

    @Test
    public void missionPagesJoinUpByLastFlag() throws IOException {
        JsonObject first = post("/order/uncompletedlist", "lastFlag", "0", "limit", "10", "token", token).getAsJsonObject("data");
        JsonArray second = missions(first.get("last_flag").getAsString());
        assertEquals(10, first.getAsJsonArray("list").size());
        assertEquals(4, second.size());
        int previous = 0;
        for (JsonArray page : new JsonArray[] {first.getAsJsonArray("list"), second}) {
            for (JsonElement mission : page) {
                int id = mission.getAsJsonObject().get("tId").getAsInt();
                assertTrue(id > previous && mission.getAsJsonObject().get("status").getAsInt() <= 3);
                previous = id;
            }
        }
    }

    @Test
    public void operateTransportShowsInTheNextListAndRefusesAStepBack() throws IOException {
        JsonObject mission = missions("0").get(0).getAsJsonObject();
        assertEquals(1, mission.get("status").getAsInt());
        String id = mission.get("tId").getAsString();

        JsonObject answer = post("/order/operateTransport", "transportid", id, "status", "2", "type", "2", "token", token);
        assertEquals(200, answer.get("status").getAsInt());
        assertEquals(2, missions("0").get(0).getAsJsonObject().get("status").getAsInt());

        answer = post("/order/operateTransport", "transportid", id, "status", "2", "type", "2", "token", token);
        assertEquals(400, answer.get("status").getAsInt());
        assertNotEquals("", answer.get("msg").getAsString());
    }

    @Test
    public void finishingTheLastOrderMovesThePickUpToTheRecords() throws IOException {
        // Transport 17, a pick-up under way: its first order is delivered, two are not.
        JsonArray orders = post("/order/transportDetail", "tid", "17", "type", "2", "token", token)
                .getAsJsonObject("data").getAsJsonArray("orderList");
        for (int i = 1; i < 3; i++) {
            assertEquals(1, orders.get(i).getAsJsonObject().get("orderStatus").getAsInt());
            assertEquals(200, post("/order/operateOrder", "orderid", orders.get(i).getAsJsonObject().get("orderId").getAsString(),
                    "type", "2", "transportid", "17", "status", "" + (6 + i), "token", token).get("status").getAsInt());
            JsonObject next = missions("16").get(0).getAsJsonObject();
            assertEquals(i == 1 ? 17 : 18, next.get("tId").getAsInt());
        }
        JsonObject record = post("/order/completedlist", "lastFlag", "16", "limit", "20", "token", token)
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(17, record.get("tId").getAsInt());
        assertEquals(4, record.get("status").getAsInt());
    }

    @Test
    public void unknownIdsAnswer400() throws IOException {
        assertEquals(400, post("/order/transportDetail", "tid", "999", "type", "2", "token", token).get("status").getAsInt());
        assertEquals(400, post("/order/detail", "orderId", "999", "tid", "1", "token", token).get("status").getAsInt());
        assertEquals(400, post("/order/operateTransport", "transportid", "999", "status", "2", "type", "2", "token", token).get("status").getAsInt());
    }
}
