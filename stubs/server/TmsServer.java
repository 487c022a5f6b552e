// Stand-in for the TMS company server (not available here) with its SMS gateway: the driver
// app's verify-code, login and location-report endpoints. Run: java stubs/server/TmsServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TmsServer {
    static final SecureRandom random = new SecureRandom();
    static final Map<String, String> codes = new ConcurrentHashMap<>();      // phone -> last code
    static final Map<String, String> drivers = new ConcurrentHashMap<>();    // phone -> driverId
    static final Map<String, Map<String, String>> lastReports = new ConcurrentHashMap<>(); // driverId -> report
    static final Pattern LOCATION = Pattern.compile("/driver/([^/]+)/location");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/driver/", TmsServer::handle);
        server.start();
        System.out.println("TMS server on port " + args[0]);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = params(ex);
        Matcher locationMatcher = LOCATION.matcher(path);
        if (path.equals("/driver/verifyCode") && params.get("phone") != null) {
            String phone = params.get("phone");
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": code " + code);
            send(ex, 200, "text/plain", "success");
        } else if (path.equals("/driver/login")) {
            String phone = params.get("phone");
            // 每个验证码只能登录一次
            if (phone != null && params.get("verifyCode") != null && codes.remove(phone, params.get("verifyCode"))) {
                String driverId = drivers.computeIfAbsent(phone, k -> String.valueOf(1001 + drivers.size()));
                send(ex, 200, "application/json", "{\"code\":1,\"data\":{\"driverId\":\"" + driverId + "\"}}");
            } else {
                send(ex, 200, "application/json", "{\"code\":0,\"msg\":\"验证码错误\"}");
            }
        } else if (locationMatcher.matches()) {
            Map<String, String> last = lastReports.put(locationMatcher.group(1), params);
            boolean moving = last == null || distance(last, params) > 10;
            System.out.println("location " + locationMatcher.group(1) + ": " + params.get("latitude") + "," + params.get("longitude") + (moving ? " moving" : " still"));
            send(ex, 200, "application/json", "{\"status\":" + (moving ? 1 : 0) + "}");
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /** 两次上报之间的距离（米，近似） */
    static double distance(Map<String, String> a, Map<String, String> b) {
        double lat1 = Double.parseDouble(a.get("latitude")), lng1 = Double.parseDouble(a.get("longitude"));
        double lat2 = Double.parseDouble(b.get("latitude")), lng2 = Double.parseDouble(b.get("longitude"));
        double dx = (lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)) * 111320;
        double dy = (lat2 - lat1) * 110540;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** 查询串与表单正文的参数 */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
