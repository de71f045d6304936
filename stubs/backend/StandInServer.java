/*
 * Requests enter handle, which serves the profile's "…Pic" files under /images/; any other request
 * has its form body parsed and, under the instance lock, answer picks the endpoint by path. answer
 * first consumes a one-shot refusal set by refuseNext, then handles login, then rejects unknown
 * tokens before dispatching. The Transport and Order objects built by reset are the mutable state
 * that the operate endpoints advance and that page, transportDetail and orderDetail render with
 * seed data. A Refusal becomes the body's status and msg, and the HTTP code is always 200 for JSON
 * answers.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend, the server behind the addresses of config/ApiUrls. It takes the
 * app's form POSTs on 127.0.0.1 and answers {status, msg, data} with the JSON keys of the app's
 * model classes: 200 ok, 400 refused with a message, 401 unknown token. Its data is seeded from
 * data.json beside this file; the licence pictures of the profile are served under /images/.
 * One server runs per JVM, because the app reads its "host" only once.
 */
public final class StandInServer {

    private static StandInServer instance;

    private final Gson gson = new Gson();
    private final Seed seed;
    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Refusal> refusals = new HashMap<>();
    private List<Transport> transports;
    private String deviceId;

    /** Starts the server on a free port at the first call; later calls return the same one. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    private StandInServer() throws IOException, InterruptedException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            seed = gson.fromJson(new InputStreamReader(in, UTF_8), Seed.class);
        }
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so started from
        // a daemon thread the server never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** The base address, to be stored as the app's "host". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The device id that /system/updateDeviceId stored last. */
    public synchronized String deviceId() {
        return deviceId;
    }

    /** Makes the next request to this path answer status and msg, as a refusing backend would. */
    public synchronized void refuseNext(String path, int status, String msg) {
        refusals.put(path, new Refusal(status, msg));
    }

    /** Builds the transports afresh from the seed, undoing every status change; logins stay. */
    public synchronized void reset() {
        refusals.clear();
        transports = new ArrayList<>();
        int orderId = 1000;
        for (int[] template : seed.transports) {
            Transport t = new Transport();
            t.tId = transports.size() + 1;
            t.type = template[0];
            t.status = template[1];
            t.date = LocalDate.parse(seed.startDate).plusDays(t.tId).toString();
            int count = t.type == 5 ? 1 : t.type == 4 ? 2 : 1 + t.tId % 3;
            for (int k = 0; k < count; k++) {
                Order o = new Order();
                o.orderId = ++orderId;
                o.site = site(t.tId + k + 2);
                // Open transports' orders are under way (1); one of several is delivered once
                // under way; finished ones end delivered (6), returned (7) or empty (8).
                if (t.status < 3) {
                    o.status = 1;
                } else if (t.status == 3) {
                    o.status = k == 0 && count > 1 ? 6 : 1;
                } else {
                    o.status = k == 1 ? 7 : k == 2 ? 8 : 6;
                }
                o.goods = new JsonArray();
                o.goods.add(seed.goods.get((t.tId + k) % seed.goods.size()));
                if (k == 0 && t.tId % 2 == 0) {
                    o.goods.add(seed.goods.get((t.tId + 1) % seed.goods.size()));
                }
                t.orders.add(o);
            }
            transports.add(t);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length());
            InputStream in = seed.profile.entrySet().stream()
                    .anyMatch(e -> e.getKey().endsWith("Pic") && e.getValue().getAsString().equals(name))
                    ? StandInServer.class.getResourceAsStream(name) : null;
            if (in == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                try (in) {
                    send(exchange, 200, "image/png", in.readAllBytes());
                }
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        JsonObject answer = new JsonObject();
        synchronized (this) {
            try {
                JsonElement data = answer(path, params);
                answer.addProperty("status", 200);
                answer.addProperty("msg", "操作成功");
                answer.add("data", data);
            } catch (Refusal r) {
                answer.addProperty("status", r.status);
                answer.addProperty("msg", r.getMessage());
            }
        }
        send(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(String path, Map<String, String> p) {
        if (refusals.containsKey(path)) {
            throw refusals.remove(path);
        }
        if ("/user/login".equals(path)) {
            if (!seed.profile.get("phone").getAsString().equals(p.get("phone")) || !seed.password.equals(p.get("password"))) {
                throw new Refusal(400, "账号或密码错误");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            return data;
        }
        if (!tokens.contains(p.get("token"))) {
            throw new Refusal(401, "登录失效，请重新登录");
        }
        switch (path) {
            case "/user/logout":
                tokens.remove(p.get("token"));
                return null;
            case "/system/updateDeviceId":
                deviceId = p.get("deviceId");
                return null;
            case "/capacity/info":
                JsonObject profile = seed.profile.deepCopy();
                for (String key : seed.profile.keySet()) {
                    if (key.endsWith("Pic")) {
                        profile.addProperty(key, url() + "/images/" + profile.get(key).getAsString());
                    }
                }
                return profile;
            case "/order/uncompletedlist":
                return page(number(p, "lastFlag"), number(p, "limit"), false);
            case "/order/completedlist":
                return page(number(p, "lastFlag"), number(p, "limit"), true);
            case "/order/transportDetail":
                return transportDetail(transport(p.get("tid")));
            case "/order/detail":
                Order order = order(p.get("orderId"));
                return orderDetail(holder(order), order);
            case "/order/operateTransport":
                // Named by transportid, or by orderid: the transport's own id or one of its orders'.
                Transport t = transport(p.containsKey("transportid") ? p.get("transportid") : p.get("orderid"));
                int to = number(p, "status");
                if (to > 5 || to != t.status + 1 && !(to == 5 && t.status == 3)) {
                    throw new Refusal(400, "运输单" + t.tId + "的状态为" + t.status + "，不能改为" + to);
                }
                t.status = to;
                return null;
            case "/order/operateOrder":
                return operateOrder(p);
            case "/order/operateStraightNull":
                Transport direct = transport(p.get("transportid"));
                if (direct.type != 5 || direct.status != 2) {
                    throw new Refusal(400, "运输单" + direct.tId + "不是等待出发的直发运输，不能放空");
                }
                direct.status = 5;
                direct.orders.forEach(o -> o.status = 8);
                return null;
            default:
                throw new Refusal(400, "没有这个接口: " + path);
        }
    }

    /** Marks one order of a transport under way delivered (6), returned (7) or empty (8); the last one finishes the transport. */
    private JsonElement operateOrder(Map<String, String> p) {
        Order o = order(p.get("orderid"));
        Transport t = holder(o);
        int to = number(p, "status");
        if (p.containsKey("transportid") && number(p, "transportid") != t.tId) {
            throw new Refusal(400, "订单" + o.orderId + "不属于运输单" + p.get("transportid"));
        }
        if (to < 6 || to > 8 || t.status != 3 || o.status != 1) {
            throw new Refusal(400, "订单" + o.orderId + "不在运输中，不能改为" + to);
        }
        o.status = to;
        if (t.orders.stream().allMatch(each -> each.status >= 6)) {
            t.status = 4;
        }
        return null;
    }

    /** Transports after lastFlag (ids ascending) that are unfinished (1-3) or finished (4, 5). */
    private JsonObject page(int lastFlag, int limit, boolean finished) {
        JsonArray list = new JsonArray();
        String next = String.valueOf(lastFlag);
        for (Transport t : transports) {
            if (list.size() < limit && t.tId > lastFlag && (t.status >= 4) == finished) {
                JsonObject entry = new JsonObject();
                entry.addProperty("tId", t.tId);
                entry.addProperty("tCode", code(t));
                entry.addProperty("type", t.type);
                entry.addProperty("status", t.status);
                entry.addProperty("fee", fee(t.orders.size()));
                entry.addProperty("sendTime", t.date + " 08:30");
                entry.addProperty("receiveTime", t.date + " 17:30");
                entry.addProperty("orderNum", t.orders.size());
                BigDecimal weight = BigDecimal.ZERO;
                BigDecimal volume = BigDecimal.ZERO;
                for (Order o : t.orders) {
                    for (JsonElement g : o.goods) {
                        weight = weight.add(g.getAsJsonObject().get("weight").getAsBigDecimal());
                        volume = volume.add(g.getAsJsonObject().get("volume").getAsBigDecimal());
                    }
                }
                entry.addProperty("weight", weight.stripTrailingZeros().toPlainString());
                entry.addProperty("volume", volume.stripTrailingZeros().toPlainString());
                list.add(entry);
                next = String.valueOf(t.tId);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("last_flag", next);
        data.add("list", list);
        return data;
    }

    /**
     * One order: pick-up (2) goes from the order's sender to the transport's site, delivery (3) from
     * the transport's site to the order's receiver, trunk line and direct between the two sites.
     */
    private JsonObject orderDetail(Transport t, Order o) {
        JsonObject d = seed.order.deepCopy();
        d.addProperty("transportCode", code(t));
        d.addProperty("goodsNumber", "HH" + o.orderId);
        d.addProperty("receiptCopies", 1 + o.orderId % 2);
        d.addProperty("deliveryNotification", o.orderId % 2);
        d.addProperty("receiptNumber", "HD" + o.orderId);
        d.addProperty("payType", 1 + o.orderId % 4);
        contact(d, "send", t.type == 2 ? o.site : site(t.tId));
        contact(d, "receive", t.type == 3 ? o.site : t.type == 2 ? site(t.tId) : site(t.tId + 1));
        d.addProperty("sendTime", t.date + " 08:30");
        d.addProperty("receiveTime", t.date + " 17:30");
        d.add("goods", o.goods.deepCopy());
        d.add("feeInfo", fees(1));
        return d;
    }

    /** A transport with its orders, goods and fees; a direct one (5) shows its one order's fields. */
    private JsonObject transportDetail(Transport t) {
        JsonObject d = orderDetail(t, t.orders.get(0));
        contact(d, "send", site(t.tId));
        contact(d, "receive", site(t.tId + 1));
        d.addProperty("seals", "QF" + t.tId);
        d.addProperty("payType", 1 + t.tId % 4);
        d.addProperty("feeTotal", fee(t.orders.size()));
        d.add("feeInfo", fees(t.orders.size()));
        JsonArray orders = new JsonArray();
        JsonArray goods = new JsonArray();
        for (Order o : t.orders) {
            JsonObject entry = new JsonObject();
            entry.addProperty("orderId", o.orderId);
            entry.addProperty("orderCode", "DD" + o.orderId);
            entry.addProperty("orderStatus", o.status);
            entry.add("addr", o.site.get("Addr"));
            entry.add("people", o.site.get("People"));
            entry.add("phone", o.site.get("Phone"));
            entry.addProperty("price", fee(1));
            entry.addProperty("time", t.date + " 08:30");
            entry.add("goods", o.goods.deepCopy());
            orders.add(entry);
            goods.addAll(o.goods.deepCopy());
        }
        d.add("orderList", orders);
        d.add("goods", goods);
        return d;
    }

    /** The site's keys joined to "send" or "receive": sendStieName, sendPeople, sendPhone, sendAddr. */
    private static void contact(JsonObject d, String side, JsonObject site) {
        for (Map.Entry<String, JsonElement> e : site.entrySet()) {
            d.add(side + e.getKey(), e.getValue());
        }
    }

    private JsonObject site(int index) {
        return seed.sites.get(index % seed.sites.size());
    }

    private static String code(Transport t) {
        return "YS" + t.date.replace("-", "") + String.format("%04d", t.tId);
    }

    /** The seed's fees for the given number of orders. */
    private JsonArray fees(int orders) {
        JsonArray fees = new JsonArray();
        for (JsonObject fee : seed.fees) {
            JsonObject each = fee.deepCopy();
            each.addProperty("value", fee.get("value").getAsBigDecimal().multiply(BigDecimal.valueOf(orders)).toPlainString());
            fees.add(each);
        }
        return fees;
    }

    private String fee(int orders) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject fee : seed.fees) {
            total = total.add(fee.get("value").getAsBigDecimal());
        }
        return total.multiply(BigDecimal.valueOf(orders)).toPlainString();
    }

    private static int number(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "参数" + key + "无效: " + p.get(key));
        }
    }

    /** The transport with this id, or the one holding the order with this id. */
    private Transport transport(String id) {
        for (Transport t : transports) {
            if (String.valueOf(t.tId).equals(id)) {
                return t;
            }
        }
        return holder(order(id));
    }

    private Order order(String id) {
        for (Transport t : transports) {
            for (Order o : t.orders) {
                if (String.valueOf(o.orderId).equals(id)) {
                    return o;
                }
            }
        }
        throw new Refusal(400, "运输单或订单不存在: " + id);
    }

    private Transport holder(Order order) {
        return transports.stream().filter(t -> t.orders.contains(order)).findFirst().orElseThrow();
    }

    /** The data file. */
    private static final class Seed {
        String password;
        JsonObject profile;
        List<JsonObject> sites;
        List<JsonObject> goods;
        List<JsonObject> fees;
        JsonObject order;
        String startDate;
        int[][] transports;
    }

    private static final class Transport {
        int tId;
        int type;
        int status;
        String date;
        final List<Order> orders = new ArrayList<>();
    }

    private static final class Order {
        int orderId;
        int status;
        JsonObject site;
        JsonArray goods;
    }

    /** An answer other than 200. */
    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }
}
