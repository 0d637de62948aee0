/*
 * Adds three paths to the server's route map, so they run under its lock and award coins through
 * grant. verified rebuilds the key-sorted fields, compares their hex HMAC with sign, and allows
 * 300 s of clock skew either way. Any parsing or crypto error counts as unverified.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the red-packet tab's backend calls, served by BackendServer: Index (shake countdown,
 * rewards, activity, adverts, find-red-packet count, carve-up round), Shake (a win once the
 * countdown is over, then 300 s), FindRedpacket (an encrypted, signed form: checks the signature,
 * its age and the decrypted JSON, then grants coins up to the daily limit) and plain PNG pictures
 * under img/.
 */
public class RedpacketRoutes {
    public static final String KEY = "qfqRedpacket2020";
    public static final int FIND_LIMIT = 50;
    public static final int SHAKE_WAIT = 300;

    public final BackendServer server;
    public long shakeAt;
    public int indexCalls;
    public int shakes;
    public int findCount;
    public long totalCoin = 12345678;
    public int clockinStatus = 2;
    public String clockinTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    public long clockinEnd = System.currentTimeMillis() + 3600_000;

    public RedpacketRoutes(BackendServer server) {
        this.server = server;
        server.routes.put("Index", body -> index());
        server.routes.put("Shake", body -> shake());
        server.routes.put("FindRedpacket", this::find);
    }

    /** Seconds until the next shake; -1 when a shake is possible now. */
    public long shakeSecond() {
        long left = (shakeAt - System.currentTimeMillis() + 999) / 1000;
        return left > 0 ? left : -1;
    }

    private String index() {
        indexCalls++;
        if (clockinEnd < System.currentTimeMillis()) clockinEnd = System.currentTimeMillis() + 3600_000;
        String base = server.baseUrl();
        return BackendServer.ok(String.format("{\"shake\":{\"second\":%d},"
                        + "\"user\":{\"shipin\":%b,\"shiduan\":%b,\"findhongbao\":%s},"
                        + "\"activity\":{\"t1\":\"手气红包\",\"t2\":\"每天都能抢现金\",\"t3\":\"/game/random/list\"},"
                        + "\"adbanner\":[{\"pic\":\"%simg/banner.png\",\"url\":\"%spage/advert/banner\"}],"
                        + "\"adfloat\":[{\"pic\":\"%simg/float.png\",\"url\":\"%spage/advert/float\"}],"
                        + "\"clockin\":[{\"totalcoin\":%d,\"status\":%d,\"finishsecond\":%d,\"time\":\"%s\"}],\"weeksignin\":{}}",
                shakeSecond(), server.countdown(2) == 0, server.countdown(1) == 0, findModel(),
                base, base, base, base, totalCoin, clockinStatus,
                (clockinEnd - System.currentTimeMillis()) / 1000, clockinTime), "");
    }

    private String shake() {
        shakes++;
        if (shakeSecond() > 0) return BackendServer.ok("{\"result\":false,\"second\":" + shakeSecond() + "}", "");
        shakeAt = System.currentTimeMillis() + SHAKE_WAIT * 1000L;
        return BackendServer.ok(server.grant(100, 2,
                ",\"money\":100,\"second\":" + SHAKE_WAIT + ",\"ext\":\"shake_redpacket\""), "摇到红包");
    }

    private String find(String form) {
        if (!verified(form)) return BackendServer.fail("签名错误");
        if (findCount >= FIND_LIMIT) return BackendServer.fail("今日次数已达上限");
        findCount++;
        return BackendServer.ok(server.grant(30, 3, ",\"findhongbao\":" + findModel()), "找到红包");
    }

    private String findModel() {
        return "{\"findhongbaocount\":" + findCount + ",\"isstop\":" + (findCount >= FIND_LIMIT) + "}";
    }

    /** The sign is HMAC-SHA256 over the other fields sorted by key, at most 5 minutes old, and data decrypts to a JSON object. */
    public static boolean verified(String form) {
        Map<String, String> p = new TreeMap<>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        String sign = p.remove("sign");
        try {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            if (!hex.toString().equals(sign) || Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(p.get("timestamp"))) > 300)
                return false;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Base64.getDecoder().decode(p.get("iv"))));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(p.get("data"))), StandardCharsets.UTF_8).trim();
            return plain.startsWith("{") && plain.endsWith("}");
        } catch (Exception e) {
            return false;
        }
    }

    /** A plain red picture for any path under img/. */
    public static void image(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 60; y++) {
                img.setRGB(x, y, 0xE53935);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
