/*
 * Checks HttpUtil's failure path: a request to a loopback port with no listener must reach onError
 * exactly once, on the main thread, with the method name, a negative code and a message containing
 * Chinese text.
 */
package com.garvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.garvira.sdk.http.HttpUtil;
import com.garvira.sdk.interfaces.OnHttpListener;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** HttpUtil's failed-connection path: a server nobody answers at. */
public class HttpUtilTest extends SdkTestCase {

    @Test
    public void closedServerReachesOnErrorOnTheMainThread() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free loopback port; the try block closes the
        // socket again, so the request meets a port nobody listens on.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        sdk.getConfigInfo().setServerUrl("http://127.0.0.1:" + port + "/");
        List<String> results = new ArrayList<>();
        HttpUtil.floatHomeInfo(game, new HashMap<>(), new OnHttpListener() {
            @Override
            public void onSuccess(String method, int code, String message, String data) {
                results.add("success " + code);
            }

            @Override
            public void onError(String method, int code, String message) {
                // The callback records which thread ran it by comparing the current thread with
                // the main looper's thread.
                boolean onMain = Looper.getMainLooper().getThread() == Thread.currentThread();
                results.add((onMain ? "main " : "other thread ") + method + " " + code + " " + message);
            }
        });
        waitFor(() -> !results.isEmpty());
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).matches("main Login/floatHomeInfo -\\d+ .*[\\u4e00-\\u9fa5].*"));
    }
}
