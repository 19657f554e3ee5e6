/*
 * Stand-in for the park server's data: sites, users per site, captcha and SMS codes, app tokens and
 * the latest release. Seeded from parkstub/park-data.json on the test class path (stubs/server-data).
 * Callers hold the ParkServer lock.
 */
package parkstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ParkStore {

    /** The app's password key (LoginUserLoginBiz): AES/CBC/PKCS5Padding, IV = the key bytes. */
    private static final byte[] AES_KEY = "AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8);
    private static final String[] SITE_FIELDS = {"id", "name", "unionId", "domainName", "loginBgFileId", "appType"};

    final List<JsonObject> sites = new ArrayList<>();
    /** unionId -> account -> password */
    final Map<String, Map<String, String>> users = new HashMap<>();
    /** mobile -> captcha text */
    final Map<String, String> captchas = new HashMap<>();
    /** msgId -> {kind, mobile, unionId, code} */
    final Map<String, String[]> messages = new HashMap<>();
    /** mobile -> last SMS code sent */
    final Map<String, String> lastSms = new HashMap<>();
    /** kind|mobile|unionId after a good SMS code */
    final Set<String> validated = new HashSet<>();
    /** appToken -> {account, unionId} */
    final Map<String, String[]> tokens = new HashMap<>();
    final List<String> log = new ArrayList<>();
    JsonObject release;
    private final SecureRandom random = new SecureRandom();
    private int msgCount;

    ParkStore() {
        reset();
    }

    void reset() {
        JsonObject data;
        try (Reader in = new InputStreamReader(ParkStore.class.getResourceAsStream("park-data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sites.clear();
        users.clear();
        captchas.clear();
        messages.clear();
        lastSms.clear();
        validated.clear();
        tokens.clear();
        log.clear();
        for (JsonElement site : data.getAsJsonArray("sites")) {
            sites.add(site.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            addUser(user.get("unionId").getAsString(), user.get("account").getAsString(), user.get("password").getAsString());
        }
        release = data.getAsJsonObject("release");
    }

    JsonObject site(String field, String value) {
        for (JsonObject site : sites) {
            if (site.get(field).getAsString().equals(value)) {
                return site;
            }
        }
        return null;
    }

    /** The site as answers carry it: exactly the six string fields. */
    static JsonObject siteJson(JsonObject site) {
        JsonObject o = new JsonObject();
        for (String f : SITE_FIELDS) {
            o.addProperty(f, site.get(f).getAsString());
        }
        return o;
    }

    String password(String unionId, String account) {
        Map<String, String> siteUsers = users.get(unionId);
        return siteUsers == null ? null : siteUsers.get(account);
    }

    void addUser(String unionId, String account, String password) {
        users.computeIfAbsent(unionId, k -> new LinkedHashMap<>()).put(account, password);
    }

    /** Sites where the account exists (with this password, when one is given). */
    JsonArray sitesOf(String account, String password) {
        JsonArray a = new JsonArray();
        for (JsonObject site : sites) {
            String p = password(site.get("unionId").getAsString(), account);
            if (p != null && (password == null || p.equals(password))) {
                a.add(siteJson(site));
            }
        }
        return a;
    }

    String newToken(String account, String unionId) {
        String token = randomHex(16);
        tokens.put(token, new String[]{account, unionId});
        return token;
    }

    String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String nextMsgId() {
        return "msg" + (++msgCount);
    }

    /** The password as the app encrypted it, in clear; null when it does not decrypt. */
    static String decrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_KEY));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
