package com.ixrivo.djp.streetstormble.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's database server, on a free loopback port. It reads its own data files
 * (stubs/server/database.csv: a header line, then one entry per line as
 * latitude,longitude,type,direction,speedLimit,linkIndex,regionName; stubs/server/products.csv:
 * code,name,database id) and computes every answer from them. Start it alone with
 * mvn -q test-compile exec:java -Dexec.mainClass=com.ixrivo.djp.streetstormble.host.ServerStandIn
 */
public class ServerStandIn {
    static final String KEY = "5454439";

    final String header;
    final List<String> entries;
    final List<String[]> products = new ArrayList<>();
    /** The database ids that finish requests named, in order. */
    public final List<String> finished = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public ServerStandIn(Path dataDir) throws IOException {
        List<String> database = Files.readAllLines(dataDir.resolve("database.csv"), StandardCharsets.UTF_8);
        header = database.get(0);
        entries = database.subList(1, database.size());
        for (String line : Files.readAllLines(dataDir.resolve("products.csv"), StandardCharsets.UTF_8)) {
            products.add(line.split(","));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer = answer(exchange.getRequestURI().getPath());
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String path) {
        String[] part = path.split("/");
        String arg = part.length > 3 ? part[3] : "";
        if (path.equals("/str_database/info/AndroidBT")) {
            List<String> lines = new ArrayList<>();
            for (String entry : entries) {
                lines.add(base64(shift(entry)));
            }
            return database(lines);
        } else if (path.startsWith("/str_products/info/")) {
            String[] product = product(0, arg);
            return product == null ? null : base64(product[0] + "$".repeat(21) + product[1]);
        } else if (path.startsWith("/str_database/get_id/") && arg.endsWith("_android")) {
            String[] product = product(1, arg.substring(0, arg.length() - "_android".length()));
            return product == null ? null : base64(product[2]);
        } else if (path.equals("/str_database/countries")) {
            return base64(countries());
        } else if (path.startsWith("/str_database/get_database/") && product(2, arg) != null) {
            List<String> lines = new ArrayList<>();
            for (String entry : entries) {
                lines.add(base64(entry));
            }
            return database(lines);
        } else if (path.startsWith("/str_database/finish/")) {
            finished.add(arg);
            return "OK";
        }
        return null;
    }

    private String[] product(int field, String value) {
        for (String[] product : products) {
            if (product[field].equals(value)) {
                return product;
            }
        }
        return null;
    }

    private String database(List<String> lines) {
        return header + "\r\n" + String.join("\r\n", lines) + "\r\nEND\r\n";
    }

    /** header$region|entries|type-0 entries|type-9 entries$… in the order regions first appear. */
    private String countries() {
        Map<String, int[]> regions = new LinkedHashMap<>();
        for (String entry : entries) {
            String[] field = entry.split(",");
            int[] count = regions.computeIfAbsent(field[6], r -> new int[3]);
            int type = (int) Double.parseDouble(field[2]);
            count[0]++;
            count[1] += type == 0 ? 1 : 0;
            count[2] += type == 9 ? 1 : 0;
        }
        StringBuilder table = new StringBuilder("countries");
        regions.forEach((region, count) -> table.append('$').append(region).append('|').append(count[0])
                .append('|').append(count[1]).append('|').append(count[2]));
        return table.toString();
    }

    /** Raises each character by the matching character of the key. */
    static String shift(String text) {
        StringBuilder shifted = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            shifted.append((char) (text.charAt(i) + KEY.charAt(i % KEY.length())));
        }
        return shifted.toString();
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn server = new ServerStandIn(Paths.get("stubs/server"));
        System.out.println("Server stand-in at " + server.url() + " (run the app with -Dserver.url=" + server.url() + ")");
    }
}
