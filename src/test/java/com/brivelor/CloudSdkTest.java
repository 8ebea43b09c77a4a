/*
 * Tests three parts of the brivelor cloud SDK. KiiTaskExecutor runs tasks on a pool and delivers
 * their start, completion and cancel callbacks on the main thread; _KiiSession turns start and end
 * calls into a single session event that is pushed once continueDuration has passed without a
 * restart; KiiHttpClient runs response interceptors in the order they were added. The lists log,
 * ran and sent are filled from pool threads and callbacks and read by the test thread, and
 * restoreSession resets the static session state after each test.
 */
package com.brivelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import belsator.interbus.Schedules;
import com.brivelor.cloud.analytics.KiiEvent;
import com.brivelor.cloud.analytics.impl._KiiSession;
import com.brivelor.cloud.analytics.impl._KiiSessionCallback;
import com.brivelor.cloud.async.executor.KiiTask;
import com.brivelor.cloud.async.executor.KiiTaskExecutor;
import com.brivelor.cloud.async.executor.TaskMap;
import com.brivelor.cloud.okhttp.KiiHttpClient;
import com.squareup.okhttp.apache.OkApacheClient;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** KiiTaskExecutor, _KiiSession, KiiHttpClient. */
@RunWith(RobolectricTestRunner.class)
public class CloudSdkTest {
    /**
     * Copy-on-write lists let worker threads append while the test thread iterates them.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Task> ran = new CopyOnWriteArrayList<>();
    private final List<KiiEvent> sent = new CopyOnWriteArrayList<>();
    /**
     * Captures the static value when the instance is created, so restoreSession can put it back.
     */
    private final long continueDuration = _KiiSession.continueDuration;

    /**
     * run records the task and then blocks on its gate for up to 10 seconds; each callback logs
     * the name, the event and whether it ran on the main looper.
     */
    private class Task extends KiiTask {
        final String name;
        final CountDownLatch gate;
        Task(String name, CountDownLatch gate) { this.name = name; this.gate = gate; }
        private void on(String what) {
            log.add(name + ":" + what + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }
        @Override public void run() {
            ran.add(this);
            // An interrupt is swallowed, and run simply returns.
            try { gate.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
        }
        @Override public void executeStartCallback() { on("start"); }
        @Override public void executeCompletionCallback() { on("done"); }
        @Override public void executeCancelCallback() { on("cancel"); }
    }

    @Test
    public void executorRunsTaskWithCallbacksOnMainThread() throws Exception {
        // A latch of count 0 lets run return at once.
        Task task = new Task("t", new CountDownLatch(0));
        KiiTaskExecutor.getInstance().execute(task);
        Schedules.await(() -> log.contains("t:done@main"));
        assertEquals(List.of(task), ran);
        // Only the callbacks are logged, both on the main thread, and in start-then-done order.
        assertEquals(List.of("t:start@main", "t:done@main"), log);
    }

    @Test
    public void cancelledQueuedTaskGetsCancelCallbackAndNeverRuns() throws Exception {
        KiiTaskExecutor executor = KiiTaskExecutor.getInstance();
        CountDownLatch gate = new CountDownLatch(1);
        try {
            // Five blocked tasks fill the core threads, so the next one waits in the queue.
            for (int i = 0; i < 5; i++) executor.execute(new Task("b", gate));
            Schedules.await(() -> ran.size() == 5);
            Task queued = new Task("t", new CountDownLatch(0));
            executor.execute(queued);
            // The executor cancels through the entry TaskMap holds under the task's id, and must
            // report success.
            assertTrue(executor.cancel(TaskMap.getInstance().get(queued.getTaskId())));
            assertEquals(0, executor.getQueue().size()); // it left the queue
            Schedules.await(() -> log.contains("t:cancel@main"));
        } finally {
            // Opening the gate in finally lets the five blockers finish even if an assertion
            // fails, so no thread stays blocked for the full 10 seconds.
            gate.countDown();
        }
        // Once the pool has drained, the cancelled task has had its cancel callback only.
        Schedules.await(() -> executor.getQueue().isEmpty() && executor.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ran.size());
        // The filter drops the "b:" blocker entries, leaving only the cancelled task's.
        assertEquals(List.of("t:cancel@main"), log.stream().filter(e -> e.startsWith("t:")).toList());
    }

    /** Lets time pass for _KiiSession: its delays follow Robolectric's clock, its checks the real one. */
    private static void pass(long ms) throws InterruptedException {
        // Real sleep first, then the same advance on Robolectric's clock, then 50 ms more so the
        // session's threads can react to the advance.
        Thread.sleep(ms);
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        Thread.sleep(50);
    }

    /**
     * Parses the number after the first space, so "start 1234" gives 1234.
     */
    private static long time(String entry) { return Long.parseLong(entry.substring(entry.indexOf(' ') + 1)); }

    /** Sets continueDuration to 200 ms (restored after), logs starts and ends, keeps sent events. */
    private void watchSession() {
        _KiiSession.continueDuration = 200;
        // Clearing the pushed events ensures the later equality check sees only this test's event.
        KiiEvent.getPushedEvents().clear();
        _KiiSession.setSessionCallback(new _KiiSessionCallback() {
            public void onSessionStart(long t) { log.add("start " + t); }
            public void onSessionEnd(long t) { log.add("end " + t); }
            public void onSessionEventSent(KiiEvent e) { sent.add(e); }
        });
    }

    @After
    public void restoreSession() {
        // Removing the callback stops sessions in later tests from writing into this instance's
        // lists.
        _KiiSession.setSessionCallback(null);
        _KiiSession.continueDuration = continueDuration;
    }

    @Test
    public void sessionEventPushedAfterContinueDuration() throws Exception {
        watchSession();
        _KiiSession.startSession(1);
        _KiiSession.endSession(1);
        // Waits for both the start and end callbacks, whose logged times are compared with the
        // event later.
        Schedules.await(() -> log.size() == 2);
        pass(100);
        assertTrue(sent.isEmpty());
        // After 100 ms no event is sent, since that is under the 200 ms window; after 250 ms in
        // total the window has passed and exactly one event arrives.
        pass(150);
        Schedules.await(() -> sent.size() == 1);
        KiiEvent event = sent.get(0);
        assertEquals(List.of(event), KiiEvent.getPushedEvents());
        assertEquals("KiiSession", event.getType());
        long start = time(log.get(0)), end = time(log.get(1));
        assertEquals(start, event.get("sessionStart"));
        // The event carries the start time and a length equal to end minus start, both taken from
        // the callback times.
        assertEquals(end - start, event.get("sessionLength"));
    }

    @Test
    public void sessionRestartedWithinContinueDurationContinues() throws Exception {
        watchSession();
        _KiiSession.startSession(2);
        _KiiSession.endSession(2);
        Schedules.await(() -> log.size() == 2);
        pass(100);
        // Restarting after 100 ms, within the 200 ms window, continues the ended session, so
        // nothing is sent during the next 300 ms while it is open.
        _KiiSession.startSession(2);
        Schedules.await(() -> log.size() == 3);
        pass(300);
        assertTrue(sent.isEmpty());
        _KiiSession.endSession(2);
        Schedules.await(() -> log.size() == 4);
        pass(250);
        Schedules.await(() -> sent.size() == 1);
        long start = time(log.get(0));
        assertEquals(start, sent.get(0).get("sessionStart"));
        // The single event keeps the first start time, and its length runs from that start to the
        // last end, showing that both halves were merged.
        assertEquals(time(log.get(3)) - start, sent.get(0).get("sessionLength"));
    }

    /**
     * Logs its name plus the response status; SubRec exists only so that removal by exact class
     * can be shown to spare a subclass.
     */
    private class Rec implements HttpResponseInterceptor {
        final String name;
        Rec(String name) { this.name = name; }
        @Override public void process(HttpResponse r, HttpContext c) {
            log.add(name + r.getStatusLine().getStatusCode());
        }
    }

    private class SubRec extends Rec {
        SubRec(String name) { super(name); }
    }

    @Test
    public void httpClientRunsResponseInterceptorsInOrder() throws Exception {
        // Binds to an ephemeral loopback port; the handler replies 201 with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> { x.sendResponseHeaders(201, -1); x.close(); });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            KiiHttpClient client = new KiiHttpClient(new OkApacheClient());
            client.addResponseInterceptor(new Rec("a"));
            client.addResponseInterceptor(new SubRec("s"));
            client.addResponseInterceptor(new Rec("b"));
            assertEquals(201, client.execute(new HttpGet(url)).getStatusLine().getStatusCode());
            assertEquals(List.of("a201", "s201", "b201"), log);

            // Removal by exact class keeps the subclass; a failing interceptor stops the rest.
            log.clear();
            // Removes a and b, whose class is exactly Rec, and leaves s in place.
            client.removeResponseInterceptorByClass(Rec.class);
            HttpException fault = new HttpException("bad");
            // The thrown HttpException reaches the caller as an IOException whose cause is that
            // same object; s has already run, and c never runs.
            client.addResponseInterceptor((r, c) -> { throw fault; });
            client.addResponseInterceptor(new Rec("c"));
            try {
                client.execute(new HttpGet(url));
                fail();
            } catch (IOException e) {
                assertSame(fault, e.getCause());
            }
            assertEquals(List.of("s201"), log);
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
