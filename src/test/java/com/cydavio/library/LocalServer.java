/*
 * Runs a loopback HTTP server for tests that records every request as a Hit before answering it.
 * The constructor binds a free port and starts serving straight away, so tests fill replies and
 * statuses before they send requests, then read hits afterwards. They call stop when done to
 * release the port and the worker threads. The list and maps are concurrent types because pool
 * threads write to them while the test thread reads.
 */
package com.cydavio.library;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okio.Okio;

/**
 * Test helper: HTTP on 127.0.0.1 that records each request and answers from {@link #replies} by path
 * (default {"data":"ok"}) with the status in {@link #statuses} (default 200). The first request to /stall waits 1.5 s; /hold sends 8096 bytes, then the
 * rest once {@link #resume} opens.
 */
public final class LocalServer {

    /**
     * One recorded request. type and app hold the first Content-Type and X-App header values, or
     * null when the header is absent.
     */
    public static final class Hit {
        public String method, uri, type, app;
        public byte[] body;
    }

    /**
     * Holds hits in the order the handler records them. Tests index into it, for example
     * hits.get(0) is the first request that reached the server.
     */
    public final List<Hit> hits = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    public final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    public final CountDownLatch resume = new CountDownLatch(1);
    public final String url;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the operating system pick a free port. The url built below reads that port
        // back but names localhost, not the bound 127.0.0.1.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::answer);
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
    }

    public void reply(String path, String body) {
        replies.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Binds a free port and closes it on return, so the number usually has no listener and a
     * connection to it is refused.
     */
    public static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Hit hit = new Hit();
        hit.method = exchange.getRequestMethod();
        hit.uri = exchange.getRequestURI().toString();
        hit.type = exchange.getRequestHeaders().getFirst("Content-Type");
        hit.app = exchange.getRequestHeaders().getFirst("X-App");
        // Reads the whole request body before replying, so the hit is complete even if the reply
        // below stalls or fails.
        hit.body = Okio.buffer(Okio.source(exchange.getRequestBody())).readByteArray();
        hits.add(hit);
        String path = exchange.getRequestURI().getPath();
        byte[] reply = replies.getOrDefault(path, "{\"data\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = exchange.getResponseBody()) {
            // Counts this request too, because the hit was added above. Only the first /stall
            // request (count 1) sleeps, and later ones answer at once.
            if (path.equals("/stall") && hits.stream().filter(h -> h.uri.equals("/stall")).count() == 1) {
                Thread.sleep(1500);
            }
            // The declared length is always the full reply, even when /hold sends it in two parts.
            exchange.sendResponseHeaders(statuses.getOrDefault(path, 200), reply.length);
            // Other paths get 0 here, so the first write is empty and the await below has a zero
            // timeout and returns at once.
            int half = path.equals("/hold") ? 8096 : 0;
            out.write(reply, 0, half);
            out.flush();
            // If resume never opens, the wait ends after 5 s and the rest of the reply is sent
            // anyway.
            resume.await(half > 0 ? 5 : 0, TimeUnit.SECONDS);
            out.write(reply, half, reply.length - half);
        } catch (InterruptedException | IOException e) {
            // the client gave up on this request
        }
    }
}
