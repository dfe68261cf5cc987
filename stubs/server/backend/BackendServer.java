// Stands in for the app's own backend, which can't be had here: a small HTTP server on 127.0.0.1 that
// answers every endpoint of util/ApiRequests as the app sends it (GET path segments, POST form fields
// in UTF-8, including the keys the app leaves empty) with the JSON shapes the models read (ret 0 =
// success, message, data), computed from BackendState. It also serves the files its replies point
// at: the placeholder image, the videos, the web page and the update download. A test may also have
// it serve the same over TLS (httpsBaseUrl), as an image host's https addresses are.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {

    private final HttpServer server;
    private final BackendState state;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpsServer https;
    private SSLContext tls;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        state = new BackendState(baseUrl());
        server.createContext("/", this::handle);
    }

    public static BackendServer start() {
        try {
            BackendServer backend = new BackendServer();
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend replacement", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    /**
     * The same over TLS on another port, as an image host's https addresses are; its certificate for
     * 127.0.0.1 is made by the JDK's keytool on first call. Returns the https base address.
     */
    public synchronized String httpsBaseUrl() {
        if (https == null) {
            try {
                File store = File.createTempFile("backend", ".p12");
                store.delete();
                char[] pass = "backend".toCharArray();
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keyalg", "EC", "-alias", "backend", "-dname", "CN=127.0.0.1",
                        "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", "backend")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                store.delete();
                KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                km.init(keys, pass);
                TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tm.init(keys);
                tls = SSLContext.getInstance("TLS");
                tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                https.createContext("/", this::handle);
                https.start();
            } catch (Exception e) {
                throw new IllegalStateException("cannot serve https", e);
            }
        }
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** The TLS context that holds (and trusts) the https certificate, for a phone that trusts it; null before httpsBaseUrl. */
    public SSLContext tls() {
        return tls;
    }

    /** The state behind the replies, for the test hooks. */
    public BackendState state() {
        return state;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            // "/name" or "/name/argument"; the argument is the GET path segment
            String[] parts = path.split("/", 3);
            String name = parts.length > 1 ? parts[1] : "";
            String arg = parts.length > 2 ? URLDecoder.decode(parts[2], StandardCharsets.UTF_8) : "";
            Map<String, String> params = new HashMap<>();
            readForm(ex.getRequestURI().getRawQuery(), params);
            readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            Map<String, Object> reply;
            synchronized (state) {
                reply = state.takeFailure(name);
                if (reply == null) {
                    reply = route(name, arg, params);
                }
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", gson.toJson(BackendState.fail("没有这个接口")));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(BackendState.fail("服务器错误: " + e)));
        }
    }

    private Map<String, Object> route(String name, String arg, Map<String, String> p) {
        switch (name) {
            case "gethomedata": return state.homeData();
            case "getvideoinfo": return state.contentInfo("video", p);
            case "getarticleinfo": return state.contentInfo("article", p);
            case "getcontentlist": return state.contentList(p);
            case "lovecontentlist": return state.loveList(p);
            case "userlogin": return state.login(p);
            case "getcolumnlist": return state.columnList(arg);
            case "getcontentlistbycolumn": return state.columnContents(false, p);
            case "getcontentlistbycategory": return state.columnContents(true, p);
            case "publishcomment": return state.publishComment(p);
            case "getcommentlist": return state.commentList(p);
            case "getcolumnhotlist": return state.hotColumns(arg);
            case "getcategoryhotlist": return state.categories(true);
            case "getcategorylist": return state.categories(false);
            case "usersubscriber": return state.subscribe(true, p);
            case "usersubscribercancel": return state.subscribe(false, p);
            case "submitlove": return state.love(p);
            case "usersubscriberlist": return state.mySubscriptions(arg);
            case "fundingapply": return state.applyFunding(p);
            case "changeprofile": return state.changeProfile(p);
            case "getprofile": return state.profile(arg);
            case "getfundinglist": return state.fundingList(p);
            case "getfundingcategory": return state.fundingCategories();
            case "getfundinginfo": return state.fundingInfo(p);
            case "getfundingscollpic": return state.fundingBanners();
            case "getfundingitems": return state.fundingItems(arg);
            case "getaddress": return state.addressList(p);
            case "submitaddress": return state.addAddress(p);
            case "setdefaultaddress": return state.setDefaultAddress(p);
            case "tradeinfo": return state.createOrder(p);
            case "android_version": return state.version(arg);
            case "getfundinglistbyuser": return state.userFundings(p);
            case "getitemlistbyuser": return state.userOrders(p);
            case "gettradeinfo": return state.orderInfo(arg);
            case "searchresult": return state.search(p);
            case "getpayokinfo": return state.payOkInfo(arg);
            case "getinitad_test": return state.splashAd();
            default: return null;
        }
    }

    /** application/x-www-form-urlencoded as Volley writes it (key=value&...); a key may be empty. */
    private static void readForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        InputStream in = name.matches("[A-Za-z0-9._-]+") ? getClass().getResourceAsStream("/backend/" + name) : null;
        if (in == null || name.endsWith(".java") || name.endsWith(".json")) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        try (InputStream file = in) {
            byte[] bytes = file.readAllBytes();
            if (state.takeBreak(name)) {                 // half of it, then the connection drops
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(bytes, 0, bytes.length / 2);
                ex.getResponseBody().flush();
                throw new IOException("download of " + name + " broken off");
            }
            send(ex, 200, type, bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
