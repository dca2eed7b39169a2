// Stand-in for the app's shop server, written for this project: HTTP on 127.0.0.1:80 and HTTPS on
// 127.0.0.1:443 for every host name the app names (stubs/hosts maps them here), answering the
// app's /home/... calls from its Store, and image URLs with small plain PNGs.
package shopserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShopServer {
    static final Map<String, Function<Req, JSONObject>> ROUTES = new HashMap<>();
    /** Path on which the copy serving now hands the ports over to another copy of this class. */
    private static final String HANDOVER = "/__shopserver/handover";
    /** This copy of the class: a test sandbox may load its own copy, and the ports serve one at a time. */
    private static final String ME = ShopServer.class.getClassLoader() + "@" + System.identityHashCode(ShopServer.class);
    private static Store store;
    private static HttpServer[] servers;

    private ShopServer() {
    }

    /**
     * Starts the server once per JVM: HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443, answering from
     * this copy's Store. Its threads are daemons (made from a daemon thread, which they inherit), so
     * they don't hold the JVM open.
     */
    public static synchronized void start() {
        if (ME.equals(System.getProperty("shopserver.owner"))) {
            return;
        }
        reset();
        Exception[] failure = new Exception[1];
        Thread t = new Thread(() -> {
            try {
                listen();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("shop server stand-in failed to start", failure[0]);
        }
        System.setProperty("shopserver.owner", ME);
    }

    private static void listen() throws Exception {
        if (store == null) {
            store = new Store(dir().resolve("seed.json"));
        }
        if (ROUTES.isEmpty()) {
            AccountApi.register();
            ShopApi.register();
            OrderApi.register();
        }
        if (System.getProperty("shopserver.owner") != null) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + address().getHostAddress() + HANDOVER).openConnection(Proxy.NO_PROXY);
            c.getResponseCode();
        }
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(dir().resolve("keystore.jks").toFile(), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS classes set up their curve list once, on the first engine, from the
        // security providers then in force: do it now, before Robolectric puts Conscrypt first
        // (its EC parameters refuse the JDK's binary curves and the server's handshakes would stall).
        ssl.createSSLEngine();
        for (int tries = 0; servers == null; tries++) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(address(), 80), 50);
                HttpsServer https;
                try {
                    https = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
                } catch (BindException e) {
                    http.stop(0);
                    throw e;
                }
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers = new HttpServer[] { http, https };
            } catch (BindException e) {
                if (tries == 40) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        for (HttpServer s : servers) {
            s.createContext("/", ShopServer::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shopserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    /**
     * Where it listens: the address that the hosts file in force gives the app's host names
     * (127.0.0.1 in stubs/hosts; a build in another folder gets its own loopback address, so that
     * builds can run side by side), or 127.0.0.1 without one.
     */
    private static InetAddress address() throws IOException {
        return System.getProperty("jdk.net.hosts.file") != null
                ? InetAddress.getByName("app.shop.example") : InetAddress.getByName("127.0.0.1");
    }

    /** Runs the server alone until killed. */
    public static void main(String[] args) {
        start();
        System.out.println("shop server stand-in on 127.0.0.1:80 and :443");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The current state. */
    public static Store data() {
        return store;
    }

    /** Drops everything the app created and reloads the seed. */
    public static synchronized void reset() {
        try {
            store = new Store(dir().resolve("seed.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** stubs/server under the working directory, or the system property shopserver.dir. */
    static Path dir() {
        return Paths.get(System.getProperty("shopserver.dir", "stubs/server"));
    }

    static JSONObject ok(String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", "0");
        o.put("message", message);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    static JSONObject err(String code, String message) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        return o;
    }

    static JSONObject err(String code, String message, Object data) {
        JSONObject o = err(code, message);
        o.put("data", data);
        return o;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals(HANDOVER)) {
                ex.sendResponseHeaders(204, -1);
                ex.close();
                HttpServer[] mine = servers;
                servers = null;
                for (HttpServer s : mine) {
                    s.stop(0);
                }
                return;
            }
            Function<Req, JSONObject> route = ROUTES.get(path);
            byte[] body;
            String type;
            int status = 200;
            String broken = store.broken.get(path);
            if (broken != null) {
                body = broken.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=UTF-8";
                status = broken.isEmpty() ? 500 : 200;
            } else if (route != null) {
                Req req = new Req(ex, path);
                JSONObject answer;
                Store s = store;
                synchronized (s) {
                    answer = route.apply(req);
                }
                body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
            } else if (store.uploads.containsKey(path)) {
                body = store.uploads.get(path);
                type = "image/jpeg";
            } else if (path.endsWith(".png") || path.endsWith("/staticimage")) {
                body = image(ex, path);
                type = "image/png";
            } else {
                body = err("404", "no such path: " + path).toJSONString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=UTF-8";
                status = 404;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** A plain picture: the static map and its marker, or a solid colour picked from the name. */
    private static byte[] image(HttpExchange ex, String path) {
        if (path.endsWith("/staticimage")) {
            Req q = new Req(ex, path);
            return png(Math.min(q.i("width", 400), 1024), Math.min(q.i("height", 300), 1024), 0xE6E2D3);
        }
        if (path.endsWith("marker_red.png")) {
            return png(24, 36, 0xE53935);
        }
        int[] palette = { 0x81C784, 0x64B5F6, 0xFFB74D, 0xE57373, 0xBA68C8, 0x4DB6AC, 0xFFD54F, 0x90A4AE };
        return png(120, 120, palette[Math.floorMod(path.hashCode(), palette.length)]);
    }

    /** A solid RGB PNG, built by hand. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
            chunk(out, "IHDR", new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                    (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
