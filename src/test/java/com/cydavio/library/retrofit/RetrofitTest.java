/*
 * Tests the retrofit package in three areas. Api calls built by RetrofitBuilder go to LocalServer,
 * and RetrofitBiz.transform feeds each result into BaseSubscriber hooks, which the test records as
 * a comma-joined log. It also counts how many times RetryWithDelay resubscribes and checks the
 * percentages ProgressRequestBody reports. The class-level shadow replaces RxJava's platform
 * probe.
 */
package com.cydavio.library.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydavio.library.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okio.Buffer;
import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RetrofitTest.ShadowRxPlatform.class)
public class RetrofitTest {

    /** RxJava probes android.os.Build$VERSION in the system class loader, where android-all cannot start. */
    @Implements(className = "rx.internal.util.PlatformDependent")
    public static class ShadowRxPlatform {
        /**
         * The empty body runs instead of the class's own static initializer.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    interface Api {
        /**
         * The path is relative, so the base URL needs the trailing slash that api() appends.
         */
        @GET("r/{code}")
        Observable<BaseResponse<String, Integer>> get(@Path("code") String code);
    }

    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        server = new LocalServer();
        for (int code = 1; code <= 3; code++) {
            // Codes 1 to 3 get identical error and result fields, so only the code decides which
            // hooks run.
            server.reply("/r/" + code, "{\"code\":" + code + ",\"error\":\"坏了\",\"result\":\"hi\"}");
        }
        // Replies with the JSON literal null instead of an object.
        server.reply("/r/null", "null");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Api api(String url, RetrofitBuilder.Builder builder) {
        return builder.setBaseUrl(url + "/").setConnectTimeOut(5).setReadTimeOut(5).setWriteTimeOut(5)
                .create().create(Api.class);
    }

    private String hooks(Observable<String> observable) {
        List<String> log = new ArrayList<>();
        // toBlocking waits for completion, so the log is complete and in call order when it is
        // joined.
        observable.toBlocking().subscribe(new BaseSubscriber<String>() {
            public void dimissLoading() { log.add("dismiss"); }
            public void showData() { log.add("data"); }
            public void showLoading() { log.add("loading"); }
            public void showNetWorkError() { log.add("network"); }
            public void showNoData() { log.add("nodata"); }
            public void onResponseFail(Throwable e) { log.add("fail " + e.getMessage()); }
            public void onResponseOk(String data) { log.add("ok " + data); }
            protected void ExistLogin() { log.add("relogin"); }
        });
        return String.join(",", log);
    }

    private String call(Api api, String code) {
        // transform is given the function that reads the response code it branches on.
        return hooks(api.get(code).compose(RetrofitBiz.<String>transform(response -> response.code)));
    }

    @Test
    public void builtCallsReachTheServerAndTransformFeedsTheSubscriberHooks() throws IOException {
        Api plain = api(server.url, new RetrofitBuilder.Builder().setIsLog(false));
        Api withHeader = api(server.url, new RetrofitBuilder.Builder()
                .setHeaderMap(Collections.singletonMap("X-App", "ledong")).setIsLog(true));
        // Code 1 leads to the data path with the result "hi", code 2 to no-data with the server's
        // error message, and code 3 only to the relogin hook.
        assertEquals("loading,dismiss,data,ok hi", call(plain, "1"));
        // Without setHeaderMap no X-App header is sent, and with it the server sees "ledong".
        assertNull(server.hits.get(0).app);
        assertEquals("loading,dismiss,nodata,fail 坏了", call(withHeader, "2"));
        assertEquals("ledong", server.hits.get(1).app);
        assertEquals("loading,dismiss,relogin", call(plain, "3"));
        assertEquals("loading,dismiss,nodata,fail " + ExceptionConstans.NO_DATA_MSG, call(plain, "null"));
        Api down = api("http://localhost:" + LocalServer.closedPort(), new RetrofitBuilder.Builder());
        // A closed port fails at connect time. The exception text varies, so only the hook order
        // is checked.
        assertTrue(hooks(down.get("1").map(response -> response.result)).startsWith("loading,dismiss,network,fail "));
    }

    @Test
    public void retryWithDelayResubscribesUntilItGivesUp() throws Exception {
        AtomicInteger subscriptions = new AtomicInteger();
        IOException failure = new IOException("down");
        // defer runs the lambda again on each subscription: the first two subscriptions error and
        // the third emits "up".
        Observable<String> source = Observable.defer(() -> subscriptions.incrementAndGet() < 3
                ? Observable.<String>error(failure) : Observable.just("up"));
        // Two retries allow three subscriptions, which is just enough to reach "up".
        assertEquals("up", source.retryWhen(new RetryWithDelay(2, 10)).toBlocking().single());
        subscriptions.set(0);
        try {
            // With one retry, subscriptions 1 and 2 both fail and the error passes on. toBlocking
            // wraps the checked IOException in a RuntimeException.
            source.retryWhen(new RetryWithDelay(1, 10)).toBlocking().single();
            fail();
        } catch (RuntimeException e) {
            assertSame(failure, e.getCause());
        }
        assertEquals(2, subscriptions.get());
    }

    @Test
    public void progressRequestBodyReportsUploadPercentages() throws Exception {
        File file = File.createTempFile("upload", ".png");
        file.deleteOnExit();
        // 5000 zero bytes with a 7 at the end, so the check below shows the last byte was written.
        byte[] bytes = new byte[5000];
        bytes[4999] = 7;
        Files.write(file.toPath(), bytes);
        List<Integer> percentages = new ArrayList<>();
        Buffer sink = new Buffer();
        new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
            public void onProgressUpdate(int percentage) { percentages.add(percentage); }
            public void onError() { percentages.add(-1); }
        }).writeTo(sink);
        // The expected values match truncated progress after each 2048-byte step: 2048/5000 gives
        // 40, 4096/5000 gives 81, and 5000/5000 gives 100.
        assertEquals("[40, 81, 100]", percentages.toString());
        assertEquals(5000, sink.size());
        assertEquals(7, sink.getByte(4999));
    }
}
