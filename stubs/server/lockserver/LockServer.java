package lockserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the GPRS lock server behind connect's URL, which can't be had: an HTTP server on
 * 127.0.0.1 that prints each request's ID and DEVICE and always refuses. It unlocks nothing.
 * Start it with: java stubs/server/lockserver/LockServer.java PORT
 */
public class LockServer {

    public static final String REFUSAL = "reddedildi";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LockServer::refuse);
        server.start();
        return server;
    }

    static void refuse(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        System.out.println("lock request: ID=" + param(query, "ID") + " DEVICE=" + param(query, "DEVICE"));
        byte[] body = REFUSAL.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("lock server stand-in on 127.0.0.1:" + args[0]);
    }
}
