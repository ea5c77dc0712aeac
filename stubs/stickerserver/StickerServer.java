package stickerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's sticker server, which can't be had here: serves the files of a folder by
 * name on loopback, 404 for a name it lacks, and points the app's "stickers.url" setting at it.
 */
public final class StickerServer {

    public static HttpServer start(File folder) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> serve(exchange, new File(folder, exchange.getRequestURI().getPath())));
        server.start();
        System.setProperty("stickers.url", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
        return server;
    }

    public static void serve(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            final byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
