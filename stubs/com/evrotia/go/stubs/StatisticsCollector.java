// Stand-in for the statistics collector server that StatisticsReporter posts its usage report to
// (the real one can't be reached). It listens on 127.0.0.1 at the port its caller gives, accepts
// POST /goLogger/bak and keeps every report body it receives, in arrival order. Point the app at
// it with the system property gobackup.statistics.url = getUrl().
package com.evrotia.go.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class StatisticsCollector implements HttpHandler {

    private final HttpServer server;
    private final List<String> reports = new ArrayList<String>();

    private StatisticsCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/goLogger/bak", this);
        server.start();
    }

    public static StatisticsCollector start(int port) throws IOException {
        return new StatisticsCollector(port);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/goLogger/bak";
    }

    /** The bodies received so far, oldest first. */
    public synchronized List<String> getReports() {
        return new ArrayList<String>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
        synchronized (this) {
            reports.add(body.toString("UTF-8"));
        }
    }
}
