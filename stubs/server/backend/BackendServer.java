// Stand-in for the app's backend, which is not here: the five API calls of AppApi, the two H5 tab
// pages (and one plain page) and the release APK, served on 127.0.0.1 with the JDK's HTTP server.
// No SMS gateway is rebuilt: a sent code is printed to stdout and kept for smsCode().
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final String API = "/fundraiseapi/";
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final HttpServer server;
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Object> release = new HashMap<>();
    private final byte[] apk;
    private final Random random = new SecureRandom();
    private final Gson gson = new Gson();
    /** Ids of the captcha images served, in order. */
    public final List<String> captchaRequests = new CopyOnWriteArrayList<>();
    /** The last form or query each path received. */
    public final Map<String, Map<String, String>> lastForms = new ConcurrentHashMap<>();

    /** Starts the server; appconfig/current offers this release, whose APK is apk (null: not there). */
    public BackendServer(int versionCode, int forceUpdate, String updateContent, byte[] apk) throws IOException {
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        release.put("versionCode", versionCode);
        release.put("forceUpdate", forceUpdate);
        release.put("updateContent", updateContent);
        release.put("addr", url() + "download/app.apk");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public String captcha(String id) {
        return captchas.get(id);
    }

    public String smsCode(String id, String phone) {
        return smsCodes.get(id + "/" + phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> form = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        lastForms.put(path, form);
        String id = form.get("code");
        String phone = form.get("cellphone");
        switch (path) {
            case API + "user/wap/generatecode" -> {
                String newId = UUID.randomUUID().toString().replace("-", "");
                captchas.put(newId, randomText());
                json(exchange, 0, "ok", newId);
            }
            case API + "user/fundraiseuser/showCaptchPic" -> {
                String text = id == null ? null : captchas.get(id);
                if (text == null) {
                    send(exchange, 404, "text/plain", "unknown code".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                captchaRequests.add(id);
                send(exchange, 200, "image/png", captchaPng(text));
            }
            case API + "user/fundraiseuser/sendcode" -> {
                String text = id == null ? null : captchas.get(id);
                if (text != null && text.equalsIgnoreCase(form.get("captchaCode")) && phone != null) {
                    String sms = String.format("%06d", random.nextInt(1000000));
                    smsCodes.put(id + "/" + phone, sms);
                    System.out.println("SMS to " + phone + ": " + sms);
                    json(exchange, 0, "ok", null);
                } else {
                    if (text != null) {
                        captchas.put(id, randomText());
                    }
                    json(exchange, 1, "图片验证码错误", null);
                }
            }
            case API + "user/fundraiseuser/applogin" -> {
                String sms = smsCode(id, phone);
                if (sms != null && sms.equals(form.get("verifycode"))) {
                    Map<String, Object> userInfo = new HashMap<>();
                    userInfo.put("userPhone", phone);
                    userInfo.put("sourceDevice", form.get("device"));
                    userInfo.put("sourceChannel", form.get("channel"));
                    Map<String, Object> data = new HashMap<>();
                    data.put("code", id);
                    data.put("userInfo", userInfo);
                    json(exchange, 0, "ok", data);
                } else {
                    json(exchange, 1, "短信验证码错误", null);
                }
            }
            case API + "appconfig/current" -> json(exchange, 0, (String) release.get("updateContent"), release);
            case "/download/app.apk" -> {
                if (apk == null) {
                    send(exchange, 404, "text/plain", "no release".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/vnd.android.package-archive", apk);
                }
            }
            case "/app-raise.html" -> send(exchange, 200, "text/html; charset=utf-8", page("筹款"));
            case "/app-volunteer.html" -> send(exchange, 200, "text/html; charset=utf-8", page("我的"));
            case "/detail.html" -> send(exchange, 200, "text/html; charset=utf-8", page("详情"));
            default -> send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String randomText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return text.toString();
    }

    private static byte[] captchaPng(String text) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 12, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private byte[] page(String title) {
        String share = "h5response://share?title=" + enc(title + "分享") + "&content=" + enc("一起来帮忙")
                + "&url=" + enc(url() + "detail.html") + "&image=" + enc(url() + "logo.png");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n"
                + "<h1>" + title + "</h1>\n"
                + "<a href=\"H5Response://toApp?page=page_raise\">筹款</a>\n"
                + "<a href=\"H5Response://toApp?page=page_my\">我的</a>\n"
                + "<a href=\"H5Response://toApp?page=page_login\">重新登录</a>\n"
                + "<a href=\"" + share + "\">分享</a>\n"
                + "<a href=\"h5response://pay\" onclick=\"android.setPayInfo('token-' + code)\">支付</a>\n"
                + "<a href=\"tel:4001234567\">客服电话</a>\n"
                + "<a href=\"" + url() + "detail.html\" onclick=\"android.setBackUrl(location.href)\">详情</a>\n"
                + "<script>\n"
                + "var code = JSON.parse(android.getAppInfo()).code;\n"
                + "function loginSuccess(c) { code = c; }\n"
                + "function shareSuccess() { document.title = '分享成功'; }\n"
                + "</script></body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private void json(HttpExchange exchange, int status, String msg, Object data) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("status", status);
        body.put("msg", msg);
        body.put("data", data);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
