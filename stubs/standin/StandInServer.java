// Stand-in for the servers the app talks to, which can't be had here: the app's update service
// and its failover, the station-list service, the AuPI pages, the public warnings feeds and the
// personal-weather-station provider. One JDK HTTP server on 127.0.0.1:80 and an HTTPS one on :443
// answer them all; the hosts setting (stubs/hosts) points the code's host names here. Every
// answer is computed from the files of a data folder that the run or test fills.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** The AuPI base URL the stand-in serves. */
    public static final String AUPI_BASE = "https://aupi.example";

    private static StandInServer instance;
    private static volatile File dataDir;

    private StandInServer() throws Exception {
        // The loopback address the hosts file points at (standin.address, 127.0.0.1 by default).
        String address = System.getProperty("standin.address", "127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandInServer::handle);
            server.start();
        }
    }

    /** Starts the server once per process and answers from dataFolder from now on. */
    public static synchronized void start(File dataFolder) throws Exception {
        dataDir = dataFolder;
        if (instance == null) instance = new StandInServer();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore", "target/standin/keystore.p12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(host, exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
            reply = lines("down.txt").contains(host) ? new Reply(503, "text/plain", "down") : route(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        byte[] bytes = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Reply route(Request request) throws IOException {
        if (request.path.startsWith("/auweather/UpdateService.svc/")) return UpdateService.answer(request);
        if (request.host.equals("aupi.example") && request.path.startsWith("/history/")) return AuPIPages.answer(request);
        if (request.host.equals("pws.example")) return PwsProvider.answer(request);
        if (request.host.equals("www.bom.gov.au")) return WarningsFeed.answer(request);
        return new Reply(404, "text/plain", "no such page");
    }

    /** The non-empty lines of a data file that are not # comments; none when it is missing. */
    static List<String> lines(String file) throws IOException {
        List<String> result = new ArrayList<>();
        File f = new File(dataDir, file);
        if (!f.exists()) return result;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) result.add(line);
        }
        return result;
    }

    /** The tab-separated rows of a data file. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> result = new ArrayList<>();
        for (String line : lines(file)) result.add(line.split("\t", -1));
        return result;
    }

    /** The remote setting of that key in remote_settings.tsv (key, value); null when none. */
    public static String remoteSetting(String key) {
        try {
            for (String[] row : rows("remote_settings.tsv")) {
                if (row[0].equals(key)) return row[1];
            }
        } catch (IOException unreadable) {
            // No settings: the app takes its defaults.
        }
        return null;
    }

    static File file(String name) {
        return new File(dataDir, name);
    }

    /** A JSON string literal. */
    static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static final class Request {
        final String host;
        final String method;
        final String path;
        final String body;

        Request(String host, String method, String path, String body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }
}
