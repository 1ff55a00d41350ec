package com.ixmevex.animatedwidgets;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.UncheckedIOException;

import localserver.LocalServer;

/**
 * Process start for a test: the local server (once for the test JVM, with the app's service URL setting pointed at it)
 * and the manifest's FacebookInitProvider, which Robolectric only creates on first use; the SDK's executor is emptied so
 * that it sends nothing over the network.
 */
public final class TestServer {
    private static HttpServer server;

    public static synchronized void start() {
        if (server == null) {
            try {
                server = LocalServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("animatedwidgets.serviceUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        // The server's weather follows the hour: a test that compares the app's answer with the server's own starts
        // well clear of the hour's turn.
        long toNextHour = 3600000 - System.currentTimeMillis() % 3600000;
        try {
            Thread.sleep(toNextHour < 30000 ? toNextHour + 1000 : 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        FacebookSdk.setExecutor(command -> { });
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ixmevex.animatedwidgetsfree.FacebookInitProvider");
    }
}
