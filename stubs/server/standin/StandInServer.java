// Part of the stand-in server for the app's own hosts (stubs/server), which can't be had here; see StandInServer.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers, which can't be had here (not the real services): one server on
 * 127.0.0.1, HTTP on port 80 and HTTPS on port 443, that routes on the Host header and the path.
 * stubs/hosts maps every host the app names to 127.0.0.1 (read through -Djdk.net.hosts.file). Its
 * certificate names those hosts; the build makes it (keytool) into the key store that the JVM also
 * trusts (-Djavax.net.ssl.trustStore), so the app's own checks stay on. It answers from the request
 * and from the small data files under stubs/server/data/, read relative to the working directory
 * (the project base dir). What it did (each request with its scheme, each SMS code, each stored
 * upload, update and report) goes to its log, which tests read through {@link #log()} (also served
 * as localhost/standin/log).
 */
public final class StandInServer implements HttpHandler {

    static final File DATA = new File("stubs/server/data");

    private static final List<String> LOG = new ArrayList<String>();

    private static HttpServer server;

    private final Api api = new Api();

    private final Uploads uploads = new Uploads();

    private final Pages pages = new Pages(uploads);

    /**
     * Starts the server once; later calls do nothing. Robolectric loads this class once per sandbox:
     * when another copy (or another process) already serves port 80, that one is used.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            StandInServer handler = new StandInServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
            HttpsServer tls;
            try {
                tls = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
                tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            } catch (IOException e) {
                http.start(); // only a started server closes its port when stopped
                http.stop(0); // port 80 is free again, so the log request below doesn't wait on it
                throw e;
            }
            for (HttpServer each : new HttpServer[]{http, tls}) {
                each.createContext("/", handler);
                each.setExecutor(Executors.newCachedThreadPool());
                each.start();
            }
            server = http;
        } catch (IOException e) {
            if (!(e instanceof BindException) || remoteLog() == null) {
                throw new IllegalStateException("stand-in server: cannot listen on 127.0.0.1:80 and 443", e);
            }
        }
    }

    /** The server's key and certificate: the key store that the JVM trusts (javax.net.ssl.trustStore). */
    private static SSLContext tlsContext() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) {
        start();
    }

    /** A copy of the log lines so far, oldest first, e.g. "SMS to 13800000000: 123456". */
    public static List<String> log() {
        List<String> remote = server == null ? remoteLog() : null;
        if (remote != null) {
            return remote;
        }
        synchronized (LOG) {
            return new ArrayList<String>(LOG);
        }
    }

    /** The log of the stand-in that serves port 80 from another class loader or process, or null. */
    private static List<String> remoteLog() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/standin/log").openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            String text = new String(Call.readAll(c.getInputStream()), StandardCharsets.UTF_8);
            return new ArrayList<String>(Arrays.asList(text.isEmpty() ? new String[0] : text.split("\n")));
        } catch (IOException e) {
            return null;
        }
    }

    static void log(String line) {
        synchronized (LOG) {
            LOG.add(line);
        }
        System.out.println("[stand-in] " + line);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            if (call.host.equals("localhost") && call.path.equals("/standin/log")) {
                call.send(200, "text/plain; charset=utf-8", String.join("\n", log()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String raw = exchange.getRequestURI().getRawQuery();
            log(call.method + " " + (exchange instanceof HttpsExchange ? "https://" : "http://") + call.host + call.path
                    + (raw == null ? "" : "?" + raw));
            if (call.host.equals("www.homework-app.example")) {
                api.handle(call);
            } else if (call.host.equals("ocr.upload-service.example")) {
                uploads.handle(call);
            } else {
                pages.handle(call);
            }
        } catch (Exception e) {
            log("error: " + e);
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            try {
                exchange.sendResponseHeaders(500, text.length);
                exchange.getResponseBody().write(text);
            } catch (IOException ignored) {
                // the headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    static byte[] readData(String name) throws IOException {
        return Files.readAllBytes(new File(DATA, name).toPath());
    }

    static Map<String, Object> readJson(String name) throws IOException {
        return Json.parseObject(new String(readData(name), StandardCharsets.UTF_8));
    }

    /** A data file served as it is, or null when there is no such file (names stay inside the folder). */
    static byte[] dataFile(String folder, String name) throws IOException {
        File file = new File(new File(DATA, folder), name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".css")) {
            return "text/css; charset=utf-8";
        } else if (lower.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /** A JSON object from key, value pairs, in order. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
