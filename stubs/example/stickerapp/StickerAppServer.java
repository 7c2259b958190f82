// Stand-in for the app's web server, stickerapp.example, which can't be had here. It serves over HTTPS,
// on 127.0.0.1:443, the files of site/ at the paths they have there (the apps and trend packs that
// EntryActivity fetches, and the images they name), and answers 404 for any path that site/ lacks.
// Its key store, server.p12, lies beside it; the tests' hosts file points stickerapp.example at
// 127.0.0.1 and their trust store holds its certificate. Port 443 needs root, as CI has.
package example.stickerapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StickerAppServer implements AutoCloseable {
    /** The served folder, from the project's directory, where Maven runs the tests and the start. */
    public static final Path SITE = Paths.get("stubs/example/stickerapp/site").toAbsolutePath();

    private final HttpsServer server;

    private StickerAppServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts serving site/ on 127.0.0.1:443. */
    public static StickerAppServer start() throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(SITE.resolveSibling("server.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StickerAppServer::serve);
        server.start();
        return new StickerAppServer(server);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Path file = SITE.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(SITE) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
