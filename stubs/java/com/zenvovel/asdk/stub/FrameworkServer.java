/*
 * Stand-in for the game's framework server, not part of the SDK. POST /api/protocolV2 answers the
 * agreement URLs {"index","user","privacy"} on this server's own address; GET of those URLs serves
 * a short page whose links call privacyJsInterface.showAgreement. Requests without a "sign" header
 * get 401.
 * Run alone: java stubs/java/com/zenvovel/asdk/stub/FrameworkServer.java [port]
 */
package com.zenvovel.asdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FrameworkServer {

    /** The port that src/main/assets/zenvovel_asdk_config.json points frameworkBaseUrl at. */
    public static final int DEFAULT_PORT = 18923;

    private final HttpServer server;
    private final String baseUrl;

    private FrameworkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/protocolV2", this::protocol);
        server.createContext("/agreement/", this::page);
    }

    public static FrameworkServer start(int port) throws IOException {
        FrameworkServer framework = new FrameworkServer(port);
        framework.server.start();
        return framework;
    }

    public void stop() {
        server.stop(0);
    }

    public String agreementUrl(String type) {
        return baseUrl + "/agreement/" + type;
    }

    private void protocol(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (exchange.getRequestHeaders().getFirst("sign") == null) {
            send(exchange, 401, "text/plain", "sign header missing");
        } else {
            send(exchange, 200, "application/json", "{\"index\":\"" + agreementUrl("index")
                    + "\",\"user\":\"" + agreementUrl("user") + "\",\"privacy\":\"" + agreementUrl("privacy") + "\"}");
        }
    }

    private void page(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestURI().getPath().substring("/agreement/".length());
        if (!type.matches("index|user|privacy")) {
            send(exchange, 404, "text/plain", "no such agreement");
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>" + type + "</h3>"
                + link("用户协议", "user") + "<br>" + link("隐私政策", "privacy") + "</body></html>");
    }

    private String link(String title, String type) {
        String param = "{\"title\":\"" + title + "\",\"url\":\"" + agreementUrl(type) + "\"}";
        return "<a href=\"javascript:privacyJsInterface.showAgreement('" + param.replace("\"", "&quot;") + "')\">" + title + "</a>";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        FrameworkServer framework = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("framework-server stand-in at " + framework.baseUrl + ", POST /api/protocolV2");
    }
}
