/*
 * Stand-in for the park server: answers the app's form posts on 127.0.0.1, HTTPS on 443
 * (www.parkservice.example, key from -Dpark.key / -Dpark.key.password) and HTTP on 80 (the sites'
 * own domains; the API too). Names reach it through stubs/hosts (-Djdk.net.hosts.file).
 * Tests call ensureStarted() and reach its state over HTTP only, through /__stub/...
 */
package parkstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ParkServer implements HttpHandler {

    private static boolean started;
    private final ParkStore store = new ParkStore();

    private ParkServer() {
    }

    /**
     * Starts both ports once per JVM. Robolectric may load this class in several class loaders:
     * a port already bound means a sibling instance serves, so this returns quietly.
     */
    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        try {
            ParkServer handler = new ParkServer();
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            HttpsServer https;
            try {
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            } catch (BindException e) {
                http.stop(0);
                throw e;
            }
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http.createContext("/", handler);
            https.createContext("/", handler);
            http.start();
            https.start();
            System.out.println("[park-stub] serving on 127.0.0.1:80 and :443");
        } catch (BindException e) {
            // a sibling instance already serves
        } catch (Exception e) {
            throw new IllegalStateException("park stub server did not start", e);
        }
        started = true;
    }

    public static void main(String[] args) {
        ensureStarted(); // the servers' dispatcher threads keep the JVM running
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("park.key.password").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("park.key"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String body = read(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            Map<String, String> p = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            List<String> segments = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    segments.add(s);
                }
            }
            String route = segments.size() < 2 ? "" : String.join("/", segments.subList(1, segments.size()));
            String json;
            synchronized (this) {
                if (!segments.isEmpty() && segments.get(0).equals("__stub")) {
                    String text = stub(route, p, body);
                    send(ex, text == null ? 404 : 200, "text/plain;charset=UTF-8", text == null ? "" : text);
                    return;
                }
                store.log.add(ex.getRequestMethod() + " " + host + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
                json = api(ex, route, p, host);
            }
            if (json == null) {
                send(ex, 404, "text/plain;charset=UTF-8", "404 Not Found");
            } else {
                send(ex, 200, "application/json;charset=UTF-8", json);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e));
        }
    }

    /** Test support: state readable and settable over HTTP. */
    private String stub(String what, Map<String, String> p, String body) {
        switch (what) {
            case "sms":
                return store.lastSms.get(p.get("mobile"));
            case "captcha":
                return store.captchas.get(p.get("mobile"));
            case "reset":
                store.reset();
                return "ok";
            case "release":
                store.release = new JsonParser().parse(body).getAsJsonObject();
                return "ok";
            case "log":
                return String.join("\n", store.log);
            default:
                return null;
        }
    }

    /** The park API, routed by the path after its first segment; null for an unknown path. */
    private String api(HttpExchange ex, String route, Map<String, String> p, String host) {
        switch (route) {
            case "appRh/user/register/getSite.json": {
                JsonArray sites = new JsonArray();
                for (JsonObject site : store.sites) {
                    if (site.get("appType").getAsString().equals(p.get("appType"))) {
                        sites.add(ParkStore.siteJson(site));
                    }
                }
                return ok(obj("sites", sites));
            }
            case "appRh/user/register/checkMobile.json":
                return store.password(p.get("unionId"), p.get("mobile")) != null ? fail("该手机号已注册") : ok("该手机号可以注册");
            case "appRh/user/register/vcode.json": {
                String code = store.digits(4);
                store.captchas.put(p.get("mobile"), code);
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + store.randomHex(16) + "; Path=/");
                return ok(CaptchaPng.base64(code));
            }
            case "appRh/user/register/sendPhoneCode.json":
                return sendSms("register", p);
            case "appRh/user/resetPassword/sendPhoneCode.json":
                if (store.password(p.get("unionId"), p.get("mobile")) == null) {
                    return fail("该手机号未注册");
                }
                return sendSms("reset", p);
            case "appRh/user/register/validateRegistInfo.json":
                return validate("register", p);
            case "appRh/user/resetPassword/validateRegistInfo.json":
                return validate("reset", p);
            case "appRh/user/register/registerUserInfo.json": {
                String mobile = p.get("mobilePhoneNo"), unionId = p.get("unionId"), password = ParkStore.decrypt(p.get("password"));
                if (store.password(unionId, mobile) != null) {
                    return fail("该手机号已注册");
                }
                if (!store.validated.remove("register|" + mobile + "|" + unionId)) {
                    return fail("请先验证短信验证码");
                }
                if (password == null) {
                    return fail("密码格式错误");
                }
                store.addUser(unionId, mobile, password);
                return ok(sitesAndToken(mobile, unionId));
            }
            case "appRh/user/login/checkUser.json": {
                String password = ParkStore.decrypt(p.get("password"));
                JsonArray sites = password == null ? new JsonArray() : store.sitesOf(p.get("account"), password);
                return sites.size() == 0 ? fail("用户名或密码错误") : ok(obj("sites", sites));
            }
            case "appRh/user/login/login.json": {
                String password = ParkStore.decrypt(p.get("password"));
                if (password == null || !password.equals(store.password(p.get("unionId"), p.get("account")))) {
                    return fail("用户名或密码错误");
                }
                return ok(sitesAndToken(p.get("account"), p.get("unionId")));
            }
            case "appRh/user/login/appTokenLogin.json": {
                String[] owner = store.tokens.get(p.get("appToken"));
                JsonObject site = store.site("unionId", p.get("unionId"));
                if (owner == null || site == null || !owner[1].equals(p.get("unionId"))
                        || !site.get("domainName").getAsString().split("/")[0].equals(host)) {
                    return fail("登录已失效，请重新登录");
                }
                return ok("登录成功");
            }
            case "appRh/user/login/logout.json":
                store.tokens.values().removeIf(t -> t[0].equals(p.get("account")) && t[1].equals(p.get("unionId")));
                return ok("退出成功");
            case "appRh/user/resetPassword/checkUser.json": {
                JsonArray sites = store.sitesOf(p.get("account"), null);
                return sites.size() == 0 ? fail("该手机号未注册") : ok(obj("sites", sites));
            }
            case "appRh/user/resetPassword/resetPassword.json": {
                String mobile = p.get("mobile"), unionId = p.get("unionId"), password = ParkStore.decrypt(p.get("newPassword"));
                if (!store.validated.remove("reset|" + mobile + "|" + unionId)) {
                    return fail("请先验证短信验证码");
                }
                if (password == null) {
                    return fail("密码格式错误");
                }
                store.addUser(unionId, mobile, password);
                return ok("密码重置成功");
            }
            case "app/about/checkNewVersion.json":
                return ok(store.release);
            case "coupon/common/appShareReceive.json":
                return store.tokens.containsKey(p.get("token")) ? ok("领取成功") : fail("登录已失效，请重新登录");
            case "app/ad/appAdList.json": {
                JsonObject site = store.site("id", p.get("siteId"));
                return site == null ? fail("暂无广告") : ok(site.get("ad"));
            }
            case "app/site/cityCodeSiteExist.json": {
                JsonObject site = store.site("cityCode", p.get("cityCode"));
                if (site == null) {
                    return fail("该城市暂无站点");
                }
                JsonObject data = obj("cityCode", new JsonPrimitive(p.get("cityCode")));
                data.add("site", ParkStore.siteJson(site));
                return ok(data);
            }
            default:
                return null;
        }
    }

    /** The SMS gateway is this outbox: logged, and readable through /__stub/sms. */
    private String sendSms(String kind, Map<String, String> p) {
        String mobile = p.get("mobile"), captcha = store.captchas.get(mobile);
        if (captcha == null || !captcha.equalsIgnoreCase(p.get("vcode"))) {
            return fail("图形验证码错误");
        }
        if (store.site("unionId", p.get("unionId")) == null) {
            return fail("站点不存在");
        }
        String code = store.digits(6), msgId = store.nextMsgId();
        store.messages.put(msgId, new String[]{kind, mobile, p.get("unionId"), code});
        store.lastSms.put(mobile, code);
        System.out.println("[park-stub SMS] to " + mobile + ": 您的验证码是" + code + " (" + msgId + ")");
        return ok(msgId);
    }

    private String validate(String kind, Map<String, String> p) {
        String[] msg = store.messages.get(p.get("msgId"));
        if (msg == null || !msg[0].equals(kind) || !msg[1].equals(p.get("mobilePhoneNo")) || !msg[3].equals(p.get("authCode"))) {
            return fail("短信验证码错误");
        }
        store.validated.add(kind + "|" + msg[1] + "|" + msg[2]);
        return ok("验证成功");
    }

    private JsonObject sitesAndToken(String account, String unionId) {
        JsonObject data = obj("sites", store.sitesOf(account, null));
        data.addProperty("appToken", store.newToken(account, unionId));
        return data;
    }

    private static JsonObject obj(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static String ok(String data) {
        return ok(new JsonPrimitive(data));
    }

    private static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        o.addProperty("code", "200");
        o.add("data", data);
        return o.toString();
    }

    private static String fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", "0");
        o.addProperty("code", "201");
        o.addProperty("msg", msg);
        return o.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
