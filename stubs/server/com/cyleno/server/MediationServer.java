// Stand-in of the mediation server, which can't be had here. It runs on loopback only, serves the
// mediation instructions from files of a folder and prints the uploaded ad events.
package com.cyleno.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class MediationServer {
    private final int port;
    private final File folder;
    private final String country;
    private final Integer maxAgeSeconds;
    private final PrintStream out;
    private HttpServer server;

    /** Port 0 takes any free port; country and maxAgeSeconds may be null to leave their headers out. */
    public MediationServer(int port, File folder, String country, Integer maxAgeSeconds, PrintStream out) {
        this.port = port;
        this.folder = folder;
        this.country = country;
        this.maxAgeSeconds = maxAgeSeconds;
        this.out = out;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(null);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        print(method + " " + exchange.getRequestURI());
        if (method.equals("GET") && path.equals("/mi")) {
            handleInstructions(exchange);
        } else if (method.equals("POST") && path.equals("/events/upload")) {
            handleUpload(exchange);
        } else {
            send(exchange, 404, null);
        }
    }

    private void handleInstructions(HttpExchange exchange) throws IOException {
        String slotId = parseForm(exchange.getRequestURI().getRawQuery()).get("slotId");
        File file = slotId == null ? null : new File(folder, slotId + ".mi");
        // The file must lie right in the folder, so a slot id cannot reach other files.
        if (file == null || !folder.equals(file.getParentFile()) || !file.isFile()) {
            send(exchange, 404, null);
            return;
        }
        if (country != null) {
            exchange.getResponseHeaders().set("X-piq-country", country);
        }
        if (maxAgeSeconds != null) {
            exchange.getResponseHeaders().set("Cache-Control", "max-age=" + maxAgeSeconds);
        }
        send(exchange, 200, Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    private void handleUpload(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String data = form.getOrDefault("data", "");
        String csv = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
        StringBuilder lines = new StringBuilder("upload: aid=" + form.get("aid") + " pid=" + form.get("pid") + " pv=" + form.get("pv"));
        for (String line : csv.split("\r?\n")) {
            if (!line.isEmpty()) {
                lines.append(System.lineSeparator()).append("event: ").append(line);
            }
        }
        print(lines.toString());
        send(exchange, 200, "OK");
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                    nameAndValue.length < 2 ? "" : URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream responseBody = exchange.getResponseBody()) {
            responseBody.write(bytes);
        }
    }

    private void print(String text) {
        synchronized (out) {
            out.println(text);
            out.flush();
        }
    }

    public static void main(String[] args) {
        MediationServer mediationServer = new MediationServer(Integer.parseInt(args[0]), new File(args[1]),
                args.length > 2 ? args[2] : null, args.length > 3 ? Integer.valueOf(args[3]) : null, System.out);
        mediationServer.start();
        System.out.println("Listening on http://127.0.0.1:" + mediationServer.getPort());
    }
}
