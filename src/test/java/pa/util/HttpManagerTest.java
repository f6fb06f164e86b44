/*
 * Runs HttpManager.INSTANCE against a local JDK HttpServer on a free port, where /ok answers
 * "1,gold=5" and /ng answers "0,busy", and records each request's method, query, body and
 * User-Agent. connect starts a request that finishes off the test thread, and await() polls
 * getStatus() while it is still STATE_CONNECTING. The test also covers a second connect while one
 * is busy, a release mid-request and a port with no server.
 */
package pa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import host.DeviceLauncher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private final List<String> seen = new CopyOnWriteArrayList<>();

    private static int await(HttpManager http) throws Exception {
        // Runs at most 500 rounds of 10 ms, about five seconds, idling the main looper each time
        // so that results posted back to it can land.
        for (int i = 0; i < 500 && http.getStatus() == HttpManager.STATE_CONNECTING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return http.getStatus();
    }

    private void answer(HttpExchange ex, String body) throws IOException {
        seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                + new String(ex.getRequestBody().readAllBytes()) + " " + ex.getRequestHeaders().getFirst("User-Agent"));
        byte[] b = body.getBytes();
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    @Test
    public void getAndPostReachServerAndSetState() throws Exception {
        DeviceLauncher.boot(true);
        DeviceLauncher.launch();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", ex -> answer(ex, "1,gold=5"));
        server.createContext("/ng", ex -> answer(ex, "0,busy"));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpManager http = HttpManager.INSTANCE;
        http.release();
        try {
            http.setQuery("id=7&n=a");
            assertTrue(http.connect(base + "/ok"));
            // A second connect while the first request is still pending is refused.
            assertFalse(http.connect(base + "/ok"));
            assertEquals(HttpManager.STATE_OK, await(http));
            assertEquals("1,gold=5", new String(http.getBuffer()));

            http.setMethod("post");
            http.setQuery("id=8");
            assertTrue(http.connect(base + "/ng"));
            assertEquals(HttpManager.STATE_NG, await(http));
            // GET puts the query in the URL and sends an empty body, while POST sends it as the
            // body with no URL query, which getRawQuery reports as null.
            assertEquals(List.of("GET id=7&n=a  " + HttpManager.USER_AGENT,
                    "POST null id=8 " + HttpManager.USER_AGENT), seen);

            // A release during a request leaves the manager ready once the cancelled task ends.
            http.release();
            assertTrue(http.connect(base + "/ok"));
            http.release();
            CountDownLatch ended = new CountDownLatch(1);
            // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time, so this latch counts down
            // only after the cancelled request's task has ended.
            AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
            assertTrue(ended.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(HttpManager.STATE_OK, http.getStatus());
        } finally {
            server.stop(0);
        }

        int port;
        // Opening and closing a server socket gives a port that most likely has nothing listening,
        // so the last connect fails and ends as STATE_NG.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        http.release();
        assertTrue(http.connect("http://127.0.0.1:" + port + "/ok"));
        assertEquals(HttpManager.STATE_NG, await(http));
    }
}
