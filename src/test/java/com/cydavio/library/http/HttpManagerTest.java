/*
 * Tests HttpManager against LocalServer: GET templates with parsing into a class and a list, POST
 * bodies of four kinds with a configured header and charset, downloads with progress and
 * cancellation, and error codes with retry. setUp overrides parseResponse to keep only the JSON
 * "data" field as text, and the callback appends each Response to answers. answer() waits for the
 * response added after the current count and returns it, and the tests call it once per request,
 * in request order.
 */
package com.cydavio.library.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Xml;

import com.cydavio.library.LocalServer;
import com.cydavio.library.http.model.FormBody;
import com.cydavio.library.http.model.HttpParams;
import com.cydavio.library.http.model.Response;
import com.cydavio.library.http.parse.ParseType;
import com.cydavio.library.utils.CrashHandler;
import com.google.gson.reflect.TypeToken;
import com.ralrevik.ledong.TestEnv;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * Gson target for the parsed "data" object. Its fields are set by name from the JSON.
     */
    public static class Item {
        String name;
        int n;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<Response> answers = new ArrayList<>();
    private LocalServer server;
    private HttpManager http;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        CrashHandler.getInstance().init(tmp.getRoot().getPath(), () -> { });
        http = new HttpManager((request, response) -> answers.add(response)) {
            @Override
            public Response parseResponse(Response response) throws JSONException {
                // Replaces data with the text of its "data" field. For the server default
                // {"data":"ok"} this gives "ok", and a body that is not JSON throws here.
                response.data = new JSONObject(response.data).get("data").toString();
                return response;
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Response answer() throws Exception {
        int n = answers.size();
        // n is read before waiting, so the next callback added is the one returned.
        TestEnv.waitFor(() -> answers.size() > n);
        return answers.get(n);
    }

    private void assertHit(int i, String type, String... parts) throws Exception {
        LocalServer.Hit hit = server.hits.get(i);
        assertEquals("POST", hit.method);
        assertEquals(type, hit.type);
        assertEquals("ledong app", hit.app);
        // Decoded as GBK because only the POST test calls this helper, and that test sets the
        // charset to GBK.
        String body = new String(hit.body, "GBK");
        for (String part : parts) {
            assertTrue(body, body.contains(part));
        }
    }

    @Test
    public void getExpandsTheTemplateAndParsesIntoClassAndList() throws Exception {
        // Keyed on the decoded path, because LocalServer looks replies up with getPath while the
        // request goes out percent-encoded.
        server.reply("/item/张 三", "{\"data\":{\"name\":\"球\",\"n\":2}}");
        http.setParseCls(ParseType.JSON, Item.class);
        // Template placeholders are filled from the arguments in order: name is "张 三" and q is
        // "a&b".
        http.request(server.url + "/item/{name}?q={q}", "张 三", "a&b");
        assertEquals("球", ((Item) answer().targetData).name);
        // The raw URI shows both values UTF-8 percent-encoded, the space as %20 and the ampersand
        // as %26, so q stays a single value.
        assertEquals("/item/%E5%BC%A0%20%E4%B8%89?q=a%26b", server.hits.get(0).uri);

        server.reply("/list", "{\"data\":[{\"n\":1},{\"n\":2}]}");
        http.setParseListCls(ParseType.JSON, new TypeToken<List<Item>>() {
        });
        http.request(server.url + "/list");
        List<?> items = (List<?>) answer().targetData;
        assertEquals(2, ((Item) items.get(1)).n);
    }

    @Test
    public void postsJsonFormXmlAndFilesWithTheConfiguredHeaderAndCharset() throws Exception {
        http.getHttpConnectionConfig().addHeader("X-App", "ledong app").setCharset("GBK");
        // The reply is encoded in GBK, and reading it back as 收到 shows the response is decoded
        // with the configured charset too.
        server.replies.put("/p", "{\"data\":\"收到\"}".getBytes("GBK"));
        String url = server.url + "/p";
        http.request("POST", url, new JSONObject().put("name", "张三"));
        assertEquals("收到", answer().data);
        // The value contains & and =, which must be encoded so they are not read as extra form
        // fields.
        http.request("POST", url, Collections.singletonMap("a", "1 & b=张"));
        answer();
        XmlSerializer xml = Xml.newSerializer();
        xml.startTag(null, "a").text("1").endTag(null, "a");
        http.request("POST", url, xml);
        answer();
        File file = tmp.newFile("a.txt");
        Files.write(file.toPath(), "hello".getBytes());
        http.request("POST", url, new FormBody().addPart("note", "备注").addPart("file", file));
        answer();

        // Hit indices follow the order of the four POSTs above.
        assertHit(0, "application/x-javascript", "{\"name\":\"张三\"}");
        assertHit(1, "application/x-www-form-urlencoded", "a=" + URLEncoder.encode("1 & b=张", "GBK"));
        assertHit(2, "text/xml", "<a>1</a>");
        // The multipart text part is URL-encoded in GBK, and the file part carries its name and
        // raw contents.
        assertHit(3, "multipart/form-data;boundary=--BOUNDARY--", "name=\"note\"\r\n\r\n" + URLEncoder.encode("备注", "GBK"),
                "filename=\"a.txt\"", "\r\n\r\nhello\r\n");
        assertFalse(new HttpParams().addFormParam("a", "1").isFormKeyNull("a"));
        assertTrue(new HttpParams().isFormKeyNull("a"));

        // A 201 status still counts as success: the data is parsed and the code is passed through.
        server.statuses.put("/created", 201);
        http.request("POST", server.url + "/created", new JSONObject().put("k", "v"));
        Response created = answer();
        assertEquals(201, created.responseCode);
        assertEquals("ok", created.data);
    }

    @Test
    public void downloadsWithProgressAndCancelsFromTheProgressListener() throws Exception {
        // Seed 1 gives the same 40000 bytes on every run.
        byte[] file = new byte[40000];
        new Random(1).nextBytes(file);
        server.replies.put("/f/a.bin", file);
        server.replies.put("/hold", file);
        String dir = tmp.getRoot().getPath() + "/d";
        List<long[]> progress = new ArrayList<>();
        // The listener returns false, since add returns true and true && false is false. With that
        // result the download runs to the end.
        http.setHttpProgressUpdateListener((request, current, total) -> progress.add(new long[]{current, total}) && false);
        http.downloadFile(server.url + "/f/a.bin", dir);
        Response response = answer();
        assertEquals(200, response.responseCode);
        assertEquals(new File(dir, "a.bin"), response.file);
        assertArrayEquals(file, Files.readAllBytes(response.file.toPath()));
        assertTrue(progress.size() > 1);
        // The last progress call is expected to report current equal to total, 40000 of 40000.
        assertArrayEquals(new long[]{40000, 40000}, progress.get(progress.size() - 1));

        boolean[] asked = {false};
        http.setHttpProgressUpdateListener((request, current, total) -> asked[0] = true);
        // /hold sends 8096 bytes and then stalls. The listener fires on that first part and
        // returns true, which the test expects to cancel.
        http.downloadFile(server.url + "/hold", dir, "b.bin");
        TestEnv.waitFor(() -> asked[0]);
        // Releases the stalled handler so it doesn't hold a server thread for its 5 s timeout.
        server.resume.countDown();
        response = answer();
        assertEquals(90002, response.responseCode);
        assertNull(response.file);
    }

    @Test
    public void reportsErrorCodesAndRetriesTheFailedRequestReportingOnce() throws Exception {
        // Names under .invalid never resolve, so the request fails before reaching the server.
        http.request(server.url.replace("localhost", "nohost.invalid"));
        assertEquals(90004, answer().responseCode);
        http.setRequstConnection(2, 10);
        http.request("http://localhost:" + LocalServer.closedPort() + "/x");
        assertEquals(90006, answer().responseCode);
        // "oops" is not JSON, so the parseResponse override throws, and the test expects code
        // 90101.
        server.reply("/bad", "oops");
        http.request(server.url + "/bad");
        assertEquals(90101, answer().responseCode);

        // A 300 ms limit against the server's 1500 ms stall makes the first /stall attempt time
        // out, and the retry is answered at once.
        http.getHttpConnectionConfig().setConnectionTime(300);
        http.setRequstConnection(1);
        http.request("POST", server.url + "/stall", new JSONObject().put("k", "v"));
        assertEquals("ok", answer().data);
        // Three hits: /bad, then two /stall attempts. The failing host and the closed port never
        // reached the server.
        assertEquals(3, server.hits.size());
        for (int i = 1; i < 3; i++) {
            assertEquals("{\"k\":\"v\"}", new String(server.hits.get(i).body, "UTF-8"));
        }
        // Gives a late result from the stalled attempt time to be posted, then runs it. The count
        // must stay at 4, one answer per request.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, answers.size());
    }
}
