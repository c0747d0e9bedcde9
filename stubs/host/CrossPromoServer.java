/*
 * Stand-in for the cross-promotion server that PromoWallParser reads, which can't be had here: it
 * serves, on loopback, the files of a folder by the request's path. The app reaches it through the
 * JVM's http.proxyHost and http.proxyPort, so the request carries the absolute URL and its path is
 * /content/apps/.... Run it by hand with: java stubs/host/CrossPromoServer.java [port]
 * (the folder is stubs/crosspromo, the port 8089 unless given).
 */
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CrossPromoServer {
    private final HttpServer server;

    /** Serves root on 127.0.0.1 at port, or at a free port when port is 0. */
    public CrossPromoServer(final File root, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new CrossPromoServer(new File("stubs/crosspromo"), port);
        System.out.println("Cross-promotion stand-in on 127.0.0.1:" + port);
    }
}
