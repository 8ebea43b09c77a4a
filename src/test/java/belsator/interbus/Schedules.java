package belsator.interbus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import schedules.ScheduleServer;

/**
 * The schedules stand-in that the tests share: started once, before ConnectionManager loads,
 * and pointed at by the interbus.server setting.
 */
public class Schedules {
    private static ScheduleServer server;
    private static int port;
    private static HttpServer replacement;

    public static void start() throws Exception {
        // The replacement holds the port, so it must close before the service can bind there
        // again.
        if (replacement != null) {
            replacement.stop(0);
            replacement = null;
        }
        if (server == null) {
            // port is 0 on the first start, so the system picks one. Later starts reuse it and
            // keep the address the app has already read.
            server = ScheduleServer.start(port);
            port = Integer.parseInt(server.baseUrl().split(":")[2].split("/")[0]);
            System.setProperty("interbus.server", server.baseUrl());
        }
    }

    /** Takes the service down; start() brings it back at the same address. */
    public static void stop() {
        // Only while the service is running, since server is null otherwise.
        server.stop();
        server = null;
    }

    /** Puts in the service's place one that answers every call with the given body after the
     * given delay; start() brings the service back. */
    public static void replace(String body, long delayMillis) throws Exception {
        // start() then stop() makes sure the port is known and free before the replacement binds
        // to it.
        start();
        stop();
        replacement = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        replacement.createContext("/", e -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Status 200 and the exact length, for any path and method.
            e.sendResponseHeaders(200, bytes.length);
            e.getResponseBody().write(bytes);
            e.close();
        });
        replacement.start();
    }

    /** Runs the main looper, where the web service's answers arrive, until the condition holds
     * (a service that is down is retried for some seconds before the failure arrives). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Idled once first, so a condition that is already met returns without sleeping.
        shadowOf(getMainLooper()).idle();
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Checked once more, so a timeout fails with this message.
        assertTrue("condition not reached", condition.call());
    }
}
