/*
 * Starts a local JDK HttpServer that answers every request with the JSON held in the file field,
 * points the app at it with server(port), and runs FileMessageViewModel.getAdNead against five
 * bodies. Each adNeed call swaps the body, presets the stored flag to the opposite of the expected
 * answer, waits for the callback, then checks both the callback value and the stored flag.
 */
package com.calravel.recorder.ui.mvvm;

import static com.calravel.recorder.AppTestSupport.newProcess;
import static com.calravel.recorder.AppTestSupport.server;
import static com.calravel.recorder.AppTestSupport.serverGone;
import static com.calravel.recorder.AppTestSupport.waitForThreads;
import static org.junit.Assert.assertEquals;


import com.calravel.recorder.helper.SpHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The remote ad switch: the file android_cad.json, fetched through the proxy, decides by version and channel. */
@RunWith(RobolectricTestRunner.class)
public class FileMessageViewModelTest {
    /**
     * Read by the handler on the server thread for each request; adNeed sets it before starting
     * the request.
     */
    private String file;

    @Test
    public void adNeedFollowsVersionThenTheChannelsEntry() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = file.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        http.start();
        newProcess();
        server(http.getAddress().getPort());
        try {
            // the manifest's channel is "default"
            adNeed(true, "{\"version\":1,\"data\":[{\"name\":\"default\",\"nead\":false}]}");
            // With version 100, a list without a "default" entry yields false.
            adNeed(false, "{\"version\":100,\"data\":[{\"name\":\"other\",\"nead\":true}]}");
            adNeed(true, "{\"version\":100,\"data\":[{\"name\":\"other\",\"nead\":false},"
                    + "{\"name\":\"default\",\"nead\":true}]}");
            adNeed(false, "{\"version\":100,\"data\":[{\"name\":\"default\",\"nead\":false}]}");
            // A body of "null" yields false.
            adNeed(false, "null");
        } finally {
            // Runs in finally so the server and the app's server setting are cleared even when an
            // assert fails.
            http.stop(0);
            serverGone();
        }
    }

    /** The server answers the file; the view model reports and stores the expected answer. */
    private void adNeed(boolean expected, String file) {
        this.file = file;
        // Presetting the opposite value means a stale flag cannot pass the final assert.
        SpHelper.setAdShowHttp(!expected);
        final Boolean[] answer = {null};
        new FileMessageViewModel().getAdNead(new FileMessageViewModel.AdCallback() {
            @Override
            public void onAdResult(boolean b) {
                answer[0] = b;
            }
        });
        // The answer arrives on another thread, so the test polls until the callback has fired.
        waitForThreads(() -> answer[0] != null);
        assertEquals(Boolean.valueOf(expected), answer[0]);
        assertEquals(expected, SpHelper.isAdShowHttp());
    }
}
