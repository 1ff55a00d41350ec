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
        FacebookSdk.setExecutor(command -> { });
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ixmevex.animatedwidgetsfree.FacebookInitProvider");
    }
}
