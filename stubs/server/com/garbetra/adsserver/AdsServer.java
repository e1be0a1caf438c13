/*
 * Stand-in for the cross-promotion server behind Main2Activity.adsUrl, which can't be had here.
 * It listens on 127.0.0.1 and serves, from the folder it is given:
 *   any path with ?id=<package>  ->  <folder>/<package>.json, the ad list ("configid" and the array "0")
 *   /images/<name>               ->  <folder>/images/<name>
 * In a served list, $SERVER stands for this server's own address, so image links reach it.
 */
package com.garbetra.adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdsServer {

    private final HttpServer server;
    private final File folder;

    /** Starts on a free port of 127.0.0.1. */
    public AdsServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:port */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The ad list address for the app's package. */
    public String adsUrl() {
        return address() + "/ourads.php?id=com.garbetra.tenyearschallenge";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = null;
        if (path.startsWith("/images/")) {
            body = read(new File(new File(folder, "images"), new File(path).getName()));
        } else if (query != null && query.startsWith("id=")) {
            byte[] list = read(new File(folder, new File(query.substring(3)).getName() + ".json"));
            if (list != null) {
                body = new String(list, StandardCharsets.UTF_8).replace("$SERVER", address()).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }
}
