// Stand-in for the SDK's server: serves the online config file at GET /config and prints and keeps
// each event body POSTed to /event. Run by hand: java stubs/com/ms/server/SdkServer.java PORT CONFIG_FILE
package com.ms.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {

    private final HttpServer server;
    private final Path configFile;
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Binds 127.0.0.1 at the port (0 = a free one); start() begins serving. */
    public SdkServer(int port, Path configFile) throws IOException {
        this.configFile = configFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", this::config);
        server.createContext("/event", this::event);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The bodies POSTed to /event, in the order they came. */
    public List<String> events() {
        return events;
    }

    private void config(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        reply(exchange, 200, new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8));
    }

    private void event(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("SdkServer event: " + body);
        events.add(body);
        reply(exchange, 200, "ok");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: port, config file. */
    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        server.start();
        System.out.println("SdkServer on http://127.0.0.1:" + server.port() + " serving " + args[1]);
    }
}
