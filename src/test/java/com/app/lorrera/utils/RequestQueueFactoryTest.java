/*
 * Starts a JDK HTTP server on a free loopback port that echoes the raw request body inside a JSON
 * string. It sends a Volley POST through a queue made by the app's factory, then pumps the main
 * looper until a response or an error arrives. The assertion fixes the exact form-encoded body
 * that the queue puts on the wire.
 */
package com.app.lorrera.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueFactoryTest {

    @Test
    public void postedParamsComeBackThroughTheQueue() throws Exception {
        // Port 0 asks the system for a free port, which is read back below to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies the whole request body; read returns -1 once it is drained.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // The reply embeds the raw body, so the test sees exactly the bytes the queue sent.
            byte[] answer = ("{\"success\":true,\"echo\":\"" + body.toString("UTF-8") + "\"}").getBytes(StandardCharsets.UTF_8);
            // The exact length is declared so the client reads the reply to its end;
            // try-with-resources closes the stream to finish the exchange.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            RequestQueue queue = new RequestQueueFactory().newRequestQueue(context, null, true, 0);
            AtomicReference<Object> result = new AtomicReference<>();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            // The same AtomicReference takes either the response string or the VolleyError, so a
            // failure shows up as a mismatch in the assertion instead of a timeout.
            queue.add(new StringRequest(Request.Method.POST, url, result::set, result::set) {
                @Override
                protected Map<String, String> getParams() {
                    return Collections.singletonMap("mobile", "13800000000");
                }
            });
            // Volley delivers callbacks on the main looper, which Robolectric runs only when
            // idled, so the loop idles it every 10 ms for up to 10 seconds.
            long deadline = System.currentTimeMillis() + 10000;
            while (result.get() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Volley's default encoding writes every pair followed by an ampersand, so a single
            // parameter ends with a trailing &.
            assertEquals("{\"success\":true,\"echo\":\"mobile=13800000000&\"}", result.get());
        } finally {
            // Stopping with no delay frees the port even when the assertion fails.
            server.stop(0);
        }
    }
}
