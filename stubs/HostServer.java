package com.teldelor.ihab.tawfiq01;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the outside hosts that the screens' URL entries name (the audio file host, the
 * podcast feed host, a live stream and its stats page): a plain file server for stubs/www on
 * localhost. A path with no file answers 404.
 */
public final class HostServer {
    public static final int PORT = 18931;

    public static HttpServer start(int port) throws IOException {
        final File root = new File(System.getProperty("hostserver.root", "stubs/www"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String name = file.getName();
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".html") ? "text/html"
                        : name.endsWith(".xml") ? "application/rss+xml" : "audio/wav");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Serving " + new File("stubs/www").getAbsolutePath() + " on localhost:" + PORT);
    }
}
