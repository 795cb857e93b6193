/*
 * Replacement for the remote services the app calls: the SCIP web service (request codes over a
 * 3DES form POST), the version file and a stand-in for the newer package it names, and stand-ins
 * for the face check and the plate recognition.
 * An in-memory store seeded from seed.json beside this file; no SMS gateway: codes go to an outbox.
 */
package scip;

import com.prinoza.global.Value;
import com.prinoza.util.ThriceDes;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ScipServer {
    interface Handler {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    /** The store: the seed's lists, changed in place by the handlers. */
    public JSONObject store;
    public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** Request codes in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public int version;
    final Map<String, Handler> handlers = new HashMap<>();
    private final String seedFile;
    private HttpServer http;

    public ScipServer(String seedFile) throws IOException, JSONException {
        this.seedFile = seedFile;
        reset();
        handlers.put("A4002", this::queryUser);
        handlers.put("A1008", this::verify);
        new AccountHandlers(this);
        new PersonalHandlers(this);
        new RegisterHandlers(this);
        new ReserveHandlers(this);
        new CardHandlers(this);
        new RecordHandlers(this);
    }

    /** Empties the store and loads the seed again. */
    public synchronized void reset() throws IOException, JSONException {
        store = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        version = store.getInt("version");
        accounts.clear();
        requests.clear();
        JSONArray list = store.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.getJSONObject(i);
            accounts.put(account.getString("UserName"), account);
        }
    }

    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/SCIPService.svc", this::service);
        http.createContext("/DOWNLOAD/APK/version.txt", exchange -> {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            reply(exchange, "{\"code\": " + version + ", \"update\": \"" + base + "/DOWNLOAD/APK/app.apk\"}");
        });
        // The body is a plain text line naming the version, not an APK archive.
        http.createContext("/DOWNLOAD/APK/app.apk", exchange -> reply(exchange, "newer package, version " + version));
        http.createContext("/verify", exchange -> reply(exchange, isImage(query(exchange, "base64_code")) ? "0" : "-1"));
        http.createContext("/ocrpost", exchange -> reply(exchange, plate(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))));
        http.createContext("/ocr", exchange -> reply(exchange, plate(query(exchange, "base64_code"))));
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("SCIP replacement at " + new ScipServer("stubs/server/scip/seed.json").start(port));
    }

    // ---- the SCIP service ----

    private synchronized void service(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String type = form.get("type");
        requests.add(type);
        JSONObject answer;
        try {
            Handler handler = handlers.get(type);
            answer = handler == null ? fail("未知的请求类型：" + type)
                    : handler.handle(new JSONObject(ThriceDes.decryptMode(Value.DES_PWD, form.get("data"))));
        } catch (JSONException e) {
            answer = fail("请求数据错误");
        }
        reply(exchange, ThriceDes.encryptMode(Value.DES_PWD, answer.toString()));
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("ResultCode", "0").put("ResultMsg", "");
    }

    static JSONObject fail(String message) {
        try {
            return new JSONObject().put("ResultCode", "1").put("ResultMsg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject account(JSONObject request) throws JSONException {
        return accounts.get(request.optString("UserName"));
    }

    static void copy(JSONObject from, JSONObject to, String... names) throws JSONException {
        for (String name : names) to.put(name, from.opt(name));
    }

    // A4002: the account's data
    private JSONObject queryUser(JSONObject request) throws JSONException {
        JSONObject account = account(request);
        if (account == null) return fail("用户不存在");
        JSONObject answer = ok();
        copy(account, answer, "UserName", "FullName", "Gender", "IdType", "IdNumber", "TelNumber", "Email",
                "NativePlace", "Region", "IsVerified", "IsManager", "AccountStatus", "UserLevel");
        return answer;
    }

    // A1008: real-name verification
    private JSONObject verify(JSONObject request) throws JSONException {
        JSONObject account = account(request);
        if (account == null) return fail("用户不存在");
        if (request.optString("FullName").isEmpty() || request.optString("IdNumber").isEmpty()) return fail("身份信息不完整");
        if (!isImage(request.optString("Photo"))) return fail("人脸照片无效");
        copy(request, account, "FullName", "Gender", "IdType", "IdNumber", "NativePlace", "Region", "Photo");
        account.put("IsVerified", "1");
        return ok();
    }

    // ---- plumbing ----

    static boolean isImage(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The plate recognition stand-in: the text of the QR code in the picture, "" when there is none. */
    static String plate(String base64) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64.trim())));
            int w = image.getWidth(), h = image.getHeight();
            LuminanceSource source = new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w));
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return "";
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String raw = exchange.getRequestURI().getRawQuery();
        return parse(raw == null ? "" : raw).getOrDefault(name, "");
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
