package com.ixmevex.animatedwidgets;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import localserver.LocalServer;

/** Starts the local server once for the test JVM and points the app's service URL setting at it. */
public final class TestServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = LocalServer.start(0);
            System.setProperty("animatedwidgets.serviceUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }
}
