/*
 * Tests HttpConnectionUtil against a JDK HttpServer on a free loopback port. It covers what
 * syncConnect sends for POST and GET, how a 200 reply's body and the tag reach onComplete, and
 * that other statuses and a refused connection call onFault. It also checks that asyncConnect
 * returns before the reply. The handler writes each request into seen and can be held back by
 * gate, which lets a test show that a call did not block; status, seen, gate and gateOpened are
 * shared between the server's thread and the test thread.
 */
package com.ly.integrate.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ly.integrate.network.HttpConnectionUtil.HttpMethod;
import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.TestEnv;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(BTTestRunner.class)
public class HttpConnectionUtilTest {

    private HttpServer server;
    private String url;
    /**
     * Status the handler answers with; the server's thread reads it, so it is volatile.
     */
    private volatile int status = 200;
    /**
     * Last request in the form "METHOD uri content-type body", written on the server's thread and
     * read by the test.
     */
    private volatile String seen;
    /**
     * A count of 0 makes await return at once; a test sets a count of 1 to hold the reply until it
     * counts down.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * True when the gate opened within the handler's 5 s wait, false on timeout or interrupt.
     */
    private volatile boolean gateOpened;

    /** Records the callback it gets and the thread it came on. */
    private static final class Rec implements HttpConnectionUtil.HttpConnectionCallback {
        volatile String result;
        volatile Object tag;
        volatile boolean fault;
        /**
         * Thread onComplete ran on, so the async test can compare it with its own.
         */
        volatile Thread thread;

        public void onComplete(String s, Object o) {
            result = s;
            tag = o;
            thread = Thread.currentThread();
        }

        public void onFault() {
            fault = true;
        }
    }

    /** A server that records "METHOD uri content-type body", waits for the gate, and answers status with "a\nb". */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back when building url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A missing Content-Type header comes back as null and prints as "null" in seen, as
            // the GET check expects.
            seen = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8);
            try {
                gateOpened = gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                gateOpened = false;
            }
            byte[] out = "a\nb".getBytes(UTF_8);
            // The length is known, so the reply goes out with a fixed Content-Length.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p?q=1";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** POST sends the map form-encoded through String.valueOf; GET drops it; 200 joins the lines and hands back the tag. */
    @Test
    public void postSendsFormAndGetIgnoresMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // A number, a null and a string with a space and an ampersand: each value goes through
        // String.valueOf and form encoding, giving n=0, nil=null and s=a+b%26c.
        map.put("n", 0);
        map.put("nil", null);
        map.put("s", "a b&c");
        Rec r = new Rec();
        HttpConnectionUtil.syncConnect(url, map, HttpMethod.POST, "tag", r);
        assertEquals("POST /p?q=1 application/x-www-form-urlencoded n=0&nil=null&s=a+b%26c", seen);
        // The two lines of the body come back joined with no separator: a\nb becomes ab.
        assertEquals("ab", r.result);
        assertSame("tag", r.tag);

        r = new Rec();
        HttpConnectionUtil.syncConnect(url, map, HttpMethod.GET, null, r);
        // GET sends no body and no Content-Type even though a map was given, and the query stays
        // as in url.
        assertEquals("GET /p?q=1 null ", seen);
        assertEquals("ab", r.result);
    }

    /** A status other than 200 and a refused connection call onFault. */
    @Test
    public void otherStatusAndRefusedConnectionFault() throws Exception {
        // 201 is a success status in HTTP, yet only 200 reaches onComplete.
        status = 201;
        Rec r = new Rec();
        HttpConnectionUtil.syncConnect(url, null, HttpMethod.GET, null, r);
        assertTrue(seen.startsWith("GET"));
        assertNull(r.result);
        assertTrue(r.fault);

        r = new Rec();
        int port;
        // Binding port 0 and closing the socket at once leaves a port nothing listens on, so the
        // connect is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HttpConnectionUtil.syncConnect("http://127.0.0.1:" + port + "/", null, HttpMethod.GET, null, r);
        assertTrue(r.fault);
        assertNull(r.result);
    }

    /** asyncConnect returns before the reply and calls back on another thread. */
    @Test
    public void asyncReturnsAtOnceAndCallsBackOnAnotherThread() {
        // The handler now blocks until countDown; the test can only count down once asyncConnect
        // has returned, which shows the call did not wait for the reply.
        gate = new CountDownLatch(1);
        Rec r = new Rec();
        HttpConnectionUtil.asyncConnect(url, null, HttpMethod.POST, null, r);
        gate.countDown();
        TestEnv.waitFor(() -> r.result != null);
        // gateOpened being true shows the reply was sent after the countdown and not after the
        // handler's 5 s timeout.
        assertTrue(gateOpened);
        assertNotSame(Thread.currentThread(), r.thread);
    }
}
