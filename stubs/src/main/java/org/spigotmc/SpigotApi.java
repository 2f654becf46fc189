// Stand-in for SpigotMC's version API: java -cp <stand-in jar> org.spigotmc.SpigotApi PORT RESOURCE=VERSION ...
package org.spigotmc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class SpigotApi {

    public static void main(String[] args) throws IOException {
        Map<String, String> versions = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            versions.put(pair[0], pair[1]);
        }
        start(Integer.parseInt(args[0]), versions);
    }

    // Answers a POST of key=...&resource=N to /api/general.php with the version held for N; no key is checked
    public static HttpServer start(int port, Map<String, String> versions) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/general.php", exchange -> {
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
            String version = null;
            for (String field : String.valueOf(body).split("&")) {
                if (field.startsWith("resource=")) {
                    version = versions.get(field.substring("resource=".length()));
                }
            }
            byte[] answer = (version != null ? version : "Invalid resource").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(version != null ? 200 : 404, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }
}
