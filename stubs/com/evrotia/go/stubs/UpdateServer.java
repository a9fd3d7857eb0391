// Stand-in for the update server that UpdateNotifier.checkUpdate asks for the newest version (the
// real one can't be reached). It listens on 127.0.0.1 at the port its caller gives and answers
// GET or POST /gobackup/version with the current content of the version file its caller names
// (a JSON object: versionCode, versionName, url, description, force), read on every request; a
// missing file gives 404. Point the app at it with the system property gobackup.update.url = getUrl().
package com.evrotia.go.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer implements HttpHandler {

    private final HttpServer server;
    private final File versionFile;

    private UpdateServer(int port, File versionFile) throws IOException {
        this.versionFile = versionFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gobackup/version", this);
        server.start();
    }

    public static UpdateServer start(int port, File versionFile) throws IOException {
        return new UpdateServer(port, versionFile);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gobackup/version";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!versionFile.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(versionFile.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
