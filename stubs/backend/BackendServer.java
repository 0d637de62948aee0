/*
 * Answers API calls from one in-memory account. handle reads the whole body, looks up the path
 * without its leading slash in routes, and runs the route under the server's lock. A missing or
 * non-numeric field reads as 0 through num. Every award goes through grant, which stores a
 * one-time code; RewardDouble removes that code and adds amount times (multiple − 1).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that answers every API path the
 * app calls with {"status":..,"message":..,"model":..}, from the request and a little in-memory
 * state (steps, coins, claimed mileage, reward countdowns, doubling codes), and serves a plain HTML
 * page for any other path. Run it alone with {@code java -cp target/classes backend.BackendServer 8080}.
 */
public class BackendServer {
    /** Reward types: 1 time reward, 2 video reward, 3 second time reward. */
    public static final long[] COOLDOWN = {0, 1800, 300, 1800};
    public static final int[] REWARD_COIN = {0, 50, 100, 80};
    public static final int REWARD_LIMIT = 5;
    public static final int[][] MILEAGE = {{2, 50}, {5, 100}, {10, 200}};

    public final Map<String, Function<String, String>> routes = new HashMap<>();
    public int steps;
    public int exchangedCoin;
    public long coin;
    public final Set<Integer> claimedMileage = new HashSet<>();
    public final long[] nextReward = new long[4];
    public final int[] rewardClaims = new int[4];
    public final Map<String, int[]> codes = new HashMap<>();
    public final RedpacketRoutes redpacket = new RedpacketRoutes(this);
    private HttpServer server;

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::handle);
        b.server.createContext("/img/", RedpacketRoutes::image);
        b.server.start();
        return b;
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on http://127.0.0.1:" + b.port() + "/");
    }

    public BackendServer() {
        routes.put("Walk/Index", this::walkIndex);
        routes.put("Walk/WalkAward", body -> {
            int change = changeCoin();
            if (change <= 0) return fail("暂无可兑换的金币");
            exchangedCoin += change;
            return ok(grant(change, 2, ""), "兑换成功");
        });
        routes.put("Walk/MileageAward", body -> {
            int mileage = (int) num(body, "mileage");
            for (int[] m : MILEAGE) {
                if (m[0] != mileage) continue;
                if (claimedMileage.contains(mileage)) return fail("该奖励已领过");
                if (steps * 0.0005f < mileage) return fail("里程未达到");
                claimedMileage.add(mileage);
                return ok(grant(m[1], 2, ""), "领取成功");
            }
            return fail("没有该里程奖励");
        });
        routes.put("Reward", body -> {
            int type = (int) num(body, "type");
            if (type < 1 || type > 3) return fail("奖励类型错误");
            long cd = countdown(type);
            if (cd != 0) return fail(cd < 0 ? "明天再来" : "吉时未到");
            rewardClaims[type]++;
            nextReward[type] = System.currentTimeMillis() + COOLDOWN[type] * 1000;
            return ok(grant(REWARD_COIN[type], 2, ",\"countdown\":" + countdown(type)), "领取成功");
        });
        routes.put("RewardDouble", body -> {
            int[] r = codes.remove(str(body, "code"));
            if (r == null) return fail("奖励已领取");
            coin += (long) r[0] * (r[1] - 1);
            return ok("{\"result\":true,\"coin\":" + r[0] * r[1] + ",\"multiple\":" + r[1] + "}", "翻倍成功");
        });
        routes.put("Balance", body -> ok(String.format("{\"coin\":%d,\"cash\":\"%.2f\"}", coin, coin / 10000.0), ""));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            body = buf.toString(StandardCharsets.UTF_8);
        }
        Function<String, String> route = routes.get(path);
        String answer;
        synchronized (this) {
            answer = route != null ? route.apply(body)
                    : "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (route != null ? "application/json" : "text/html") + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String walkIndex(String body) {
        steps = Math.max(steps, (int) num(body, "walkCount"));
        StringBuilder mileage = new StringBuilder();
        for (int[] m : MILEAGE) {
            int status = claimedMileage.contains(m[0]) ? 2 : steps * 0.0005f >= m[0] ? 1 : 0;
            mileage.append(mileage.length() > 0 ? "," : "").append(String.format("{\"mileage\":%d,\"coin\":%d,\"status\":%d}", m[0], m[1], status));
        }
        return ok(String.format("{\"today\":\"%s\",\"walk\":{\"count\":%d,\"changecoin\":%d},"
                        + "\"timeaward\":{\"shiduantime1\":%d,\"shiduantime2\":%d,\"videotime\":%d},"
                        + "\"weeksignin\":{},\"mileage\":[%s]}",
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()), steps, changeCoin(),
                countdown(1), countdown(3), countdown(2), mileage), "");
    }

    /** 100 coins per 1000 steps, at most 20000 steps a day, less what was already exchanged. */
    public int changeCoin() {
        return Math.min(steps, 20000) / 1000 * 100 - exchangedCoin;
    }

    /** Seconds until the reward can be claimed: 0 now, -1 when done for today. */
    public long countdown(int type) {
        if (rewardClaims[type] >= REWARD_LIMIT) return -1;
        return Math.max(0, (nextReward[type] - System.currentTimeMillis() + 999) / 1000);
    }

    /**
     * Adds the coins and keeps a code the doubled reward can be claimed with once. The answer's
     * model, with the route's own fields (each led by a comma) at its end.
     */
    public String grant(int amount, int multiple, String moreFields) {
        coin += amount;
        String code = UUID.randomUUID().toString();
        codes.put(code, new int[]{amount, multiple});
        return String.format("{\"result\":true,\"coin\":%d,\"multiple\":%d,\"code\":\"%s\"%s}", amount, multiple, code, moreFields);
    }

    public static String ok(String model, String message) {
        return "{\"status\":0,\"message\":\"" + message + "\",\"model\":" + model + "}";
    }

    public static String fail(String message) {
        return "{\"status\":1,\"message\":\"" + message + "\",\"model\":null}";
    }

    /** A value of the request's JSON, found by its key wherever it sits. */
    public static String str(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(body);
        return m.find() ? m.group(1).trim() : "";
    }

    public static long num(String body, String key) {
        try {
            return Long.parseLong(str(body, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
