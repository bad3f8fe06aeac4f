/*
 * Tests the update library under Robolectric against a local MockWebServer. It covers VersionUtil
 * and VersionTask fetching the settings, VersionStorage keeping the Android version,
 * VersionInterceptor warning on each request, and JsonQuery posting JSON. Each test queues a
 * response first, then starts the call; calling server.shutdown partway through makes every later
 * call fail to connect. AsyncTask work runs on one background thread, so finishTasks can wait for
 * it and then deliver the result on the main looper.
 */
package com.jalvatec.updateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalvatec.updateapp.beans.UpdateAppSettings;
import com.jalvatec.updateapp.query.JsonQuery;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Must stay single-threaded: finishTasks relies on an empty job running only after every task
     * queued before it has finished.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        server.start();
        // VersionTask's fixed URL reaches the server as through a proxy
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Sends AsyncTask background work to the executor above, so the test decides when that
        // work is waited for.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Stops the executor before the server, so no task is still running when its connection is
        // closed.
        background.shutdownNow();
        server.shutdown();
    }

    /** Waits for the task's background work, then runs its onPostExecute on the main looper. */
    private void finishTasks() throws Exception {
        // The empty job finishes only after the jobs queued before it on the single thread; get
        // throws TimeoutException if that takes more than 10 s.
        background.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    @Test
    public void initVersionKeepsTheServersAndroidVersion() throws Exception {
        VersionUtil versionUtil = VersionUtil.getInstance(context);
        answer("{\"androidVersion\":7,\"iosVersion\":3}");
        versionUtil.initVersion("KEY");
        finishTasks();
        RecordedRequest request = server.takeRequest();
        // The request line carries the absolute URL because the request reached the server through
        // the proxy settings; the body shows that initVersion posts an empty JSON object.
        assertEquals("POST http://updates.example/IntegratorWeb/update/configuration/get?key=KEY HTTP/1.1",
                request.getRequestLine());
        assertEquals("{}", request.getBody().readUtf8());
        assertEquals(7, (int) new VersionStorage(context).getVersion());

        // A response without androidVersion, a body that is not JSON, and, after shutdown, a
        // failed connection each leave the kept 7 unchanged.
        answer("{\"iosVersion\":4}");
        versionUtil.initVersion("KEY");
        finishTasks();
        answer("not json");
        versionUtil.initVersion("KEY");
        finishTasks();
        server.shutdown();
        versionUtil.initVersion("KEY");
        finishTasks();
        assertEquals(7, (int) new VersionStorage(context).getVersion());
    }

    @Test
    public void versionTaskHandsOnTheSettingsOrNull() throws Exception {
        // A one-element array lets the lambda store the callback's argument, since a lambda cannot
        // assign a local variable.
        UpdateAppSettings[] result = new UpdateAppSettings[1];
        answer("{\"androidVersion\":7,\"iosVersion\":3,\"url\":\"x\"}");
        new VersionTask("KEY", settings -> result[0] = settings).execute();
        finishTasks();
        assertEquals(7, (int) result[0].getAndroidVersion());
        assertEquals(3, (int) result[0].getIosVersion());

        // A gzip-encoded answer is unpacked before it is parsed
        Buffer gzipped = new Buffer();
        try (BufferedSink sink = Okio.buffer(new GzipSink(gzipped))) {
            sink.writeUtf8("{\"androidVersion\":8}");
        }
        server.enqueue(new MockResponse().addHeader("Content-Encoding", "gzip").setBody(gzipped));
        new VersionTask("KEY", settings -> result[0] = settings).execute();
        finishTasks();
        assertEquals(8, (int) result[0].getAndroidVersion());

        server.shutdown();
        // result[0] still holds 8 from the gzip case, so assertNull shows that the callback really
        // ran with null after the connection failed, not that it never ran.
        new VersionTask("KEY", settings -> result[0] = settings).execute();
        finishTasks();
        assertNull(result[0]);
    }

    @Test
    public void interceptorWarnsOnEachRequestWhileKeptVersionIsNewer() throws Exception {
        // Nothing is kept yet, which reads as 0
        assertEquals(0, updatesOverTwoRequests(1));
        // Trace: with 5 kept, current version 4 gives a warning on each of the two requests (2),
        // while current version 5 gives 0, so only a strictly newer kept version warns.
        new VersionStorage(context).saveVersion(5);
        assertEquals(2, updatesOverTwoRequests(4));
        assertEquals(0, updatesOverTwoRequests(5));
    }

    private int updatesOverTwoRequests(int currentVersion) throws Exception {
        AtomicInteger updates = new AtomicInteger();
        // A new client and counter on each call, so the counts of separate runs never add up.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new VersionInterceptor(currentVersion, context, updates::incrementAndGet))
                .build();
        for (int i = 0; i < 2; i++) {
            // The 201 status, the body and the X-App header are checked on both sides, to show
            // that the interceptor passes the request and the response through unchanged.
            server.enqueue(new MockResponse().setResponseCode(201).setBody("ok"));
            Request request = new Request.Builder().url(server.url("/api")).header("X-App", "a").build();
            try (Response response = client.newCall(request).execute()) {
                assertEquals(201, response.code());
                assertEquals("ok", response.body().string());
            }
            RecordedRequest recorded = server.takeRequest();
            assertEquals("GET /api HTTP/1.1", recorded.getRequestLine());
            assertEquals("a", recorded.getHeader("X-App"));
        }
        return updates.get();
    }

    @Test
    public void jsonQueryPostsJsonAndReturnsAnyResponseOrNull() throws Exception {
        String url = server.url("/q").toString();
        // A 500 still comes back as a Response, so an error status alone does not give null.
        server.enqueue(new MockResponse().setResponseCode(500));
        Response response = new JsonQuery<>().sendQuery(Collections.singletonMap("a", 1), url, null);
        assertEquals(500, response.code());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("gzip", request.getHeader("Accept-Encoding"));

        // A plain Object body gives null; nothing was queued for it. The empty map below gets null
        // only because the server has been shut down.
        assertNull(new JsonQuery<>().sendQuery(new Object(), url, null));
        server.shutdown();
        assertNull(new JsonQuery<>().sendQuery(Collections.emptyMap(), url, null));
    }
}
