/*
 * Each test gets a server on a free loopback port, started in before and stopped in after or by
 * close. One handler serves every path: it records the parsed body under the path without its
 * leading slash, then writes that path's canned answer.
 */
package com.lanvinor.vpn;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A test's own API server on 127.0.0.1, set as the app's api_url: fixed answers per call, and what
 * was posted to each.
 */
class TestApi extends ExternalResource {
    /**
     * Keys are calls such as "openvpn/list"; a call with no entry is answered with {"status":200}.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Concurrent collections are used because the server's handler thread writes while the test
     * thread reads.
     */
    final Map<String, CopyOnWriteArrayList<JSONObject>> posted = new ConcurrentHashMap<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String call = exchange.getRequestURI().getPath().substring(1);
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // A body that is not JSON is not recorded, but the call is still answered.
                posted.computeIfAbsent(call, k -> new CopyOnWriteArrayList<>()).add(new JSONObject(body));
            } catch (Exception ignored) {
            }
            byte[] answer = answers.getOrDefault(call, "{\"status\":200}").getBytes(StandardCharsets.UTF_8);
            // The HTTP status is always 200; success or failure lives only in the JSON status
            // field.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // api_url goes into the default preferences that APIClient reads, so every app call made
        // during the test reaches this server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    JSONObject last(String call) {
        CopyOnWriteArrayList<JSONObject> list = posted.get(call);
        // Returns null when nothing was posted to this call, otherwise the latest post.
        return list == null ? null : list.get(list.size() - 1);
    }

    /**
     * Polls for up to about 15 s (300 × 50 ms) without idling the main looper, for work done on
     * other threads; on timeout it returns silently.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Override
    protected void after() {
        close();
    }

    void close() {
        // stop(0) closes at once, and later calls fail to connect, which the tests use to simulate
        // a server outage.
        server.stop(0);
    }
}
