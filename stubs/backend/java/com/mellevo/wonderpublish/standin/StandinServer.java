/*
 * Stand-in for the app's backend (used by the tests and the start command): an HTTPS server on this machine.
 *
 * One com.sun.net.httpserver.HttpsServer per test JVM answers https://api.example.com/ (every base URL in
 * src/main/res) and https://control.ebook-platform.example/ (the traffic gate fixed in ApiEndpoints) on port 443
 * of the first free loopback address 127.0.0.1 .. 127.0.0.16, so test JVMs of other checkouts running at the
 * same time each get their own. The same server answers the outside hosts that the code names (Hosts): the time
 * probe www.google.com, the public IP api.ipify.org and the video hosts www.youtube.com, cdn.jwplayer.com and
 * player.vimeo.com. Port 80 of the same address answers plain HTTP: YouTube's oEmbed, the one call the code makes
 * without TLS (AddSharedResources asks http://www.youtube.com/oembed for a shared link's title), and a redirect to
 * HTTPS for anything else, as the hosts do.
 * Surefire's argLine gives the JVM:
 *   -Djdk.net.hosts.file=target/standin/hosts  written at start: every one of these names -> the bound address
 *                                              (nothing else resolves, so no test reaches the internet)
 *   -Djava.security.properties=.../standin/java.security  no negative name cache (a name looked up before the
 *                                              start resolves once the hosts file is written)
 *   -Djavax.net.ssl.trustStore=.../standin/trust.p12      trusts the server's certificate (server.p12)
 * The stores (password changeit) were made with
 *   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -startdate 2024/01/01 -validity 36500
 *     -dname CN=api.example.com -ext SAN=dns:api.example.com,dns:control.ebook-platform.example,dns:www.google.com,
 *     dns:api.ipify.org,dns:www.youtube.com,dns:cdn.jwplayer.com,dns:player.vimeo.com
 *     -storetype PKCS12 -keystore server.p12 -storepass changeit
 *   keytool -exportcert -alias standin -keystore server.p12 -storepass changeit -file standin.crt
 *   keytool -importcert -noprompt -alias standin -file standin.crt -storetype PKCS12 -keystore trust.p12
 *     -storepass changeit
 *
 * Routing is on the URL path (no leading slash): an override set by the test, else on an outside host Hosts, else
 * the store (Store: users,
 * sessions, library, cart, to-dos, annotations, daily tests, quiz scores, from seed.json; Community: study groups
 * and doubts, from groups.json; Videos: videos, live classes, their chat and the channel, from videos.json), else
 * the content (Fixtures, stubs/backend/resources/standin/), else 404 (logged). Overrides and recorded requests
 * are cleared before and after each test. Use:
 *   @Rule public final StandinServer standin = new StandinServer();
 *   standin.answer("log/login", 401, "{}");                  // instead of the fixture
 *   ... drive the app ...; Pump.until("login answered", () -> listener.done);
 *   assertEquals("9876543210", standin.lastRequest("log/login").param("username"));
 *   standin.clearAnswer("log/login");                        // the store answers it again
 *   standin.offline(true);                                    // every request is cut off (Volley: 408)
 *   type(otpField, standin.otp("9123456789"));               // the OTP the server issued (and logged)
 * The store is reseeded before each test. A payment is confirmed only by a test's own override of api/appPurchase.
 */
package com.mellevo.wonderpublish.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public final class StandinServer extends ExternalResource {

    /** The host names the app calls; both are in the certificate and the hosts file. */
    public static final String API_HOST = "api.example.com";
    public static final String CONTROL_HOST = "control.ebook-platform.example";
    /** The outside hosts the code names, answered by Hosts; in the certificate and the hosts file as well. */
    static final List<String> OUTSIDE_HOSTS = Arrays.asList(Hosts.TIME, Hosts.IP, Hosts.YOUTUBE, Hosts.JWPLAYER,
            Hosts.VIMEO);

    // Each Robolectric sandbox loads its own copy of this class, but port 443 holds one server per JVM: the
    // server is kept in the JVM-wide system properties, and the copy in use installs its handler on it.
    private static final String SHARED_KEY = "standin.server";
    private static final String PLAIN_KEY = "standin.server.http";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static final Map<String, Answer> overrides = new ConcurrentHashMap<>();
    private static final List<Recorded> recorded = new CopyOnWriteArrayList<>();
    private static volatile boolean offline;
    private static final HttpHandler handler = StandinServer::handle;

    @Override
    protected void before() {
        start();
        reset();
    }

    @Override
    protected void after() {
        reset();
    }

    /** Starts the server once per JVM (if needed) and routes it to this copy's overrides and records. */
    private static synchronized void start() {
        HttpsServer server = (HttpsServer) System.getProperties().get(SHARED_KEY);
        if (server == null) {
            server = bind();
            server.start();
            System.getProperties().put(SHARED_KEY, server);
        }
        for (HttpServer each : new HttpServer[]{server, (HttpServer) System.getProperties().get(PLAIN_KEY)}) {
            try {
                each.removeContext("/");
            } catch (IllegalArgumentException noContextYet) {
                // first start
            }
            each.createContext("/", handler);
        }
    }

    /** Clears the overrides, the recorded requests and offline mode, and reseeds the store. */
    public void reset() {
        overrides.clear();
        recorded.clear();
        offline = false;
        Store.reset();
        Community.reset();
        Videos.reset();
    }

    /** Answers path (e.g. "log/login") with status and a JSON body, instead of the fixture. */
    public void answer(String path, int status, String json) {
        answer(path, new Answer(status, "application/json", json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Answers path with 200 and a JSON body, instead of the fixture. */
    public void answer(String path, String json) {
        answer(path, 200, json);
    }

    public void answer(String path, Answer answer) {
        overrides.put(normalise(path), answer);
    }

    /** Drops the answer set for path: the store answers it again. */
    public void clearAnswer(String path) {
        overrides.remove(normalise(path));
    }

    /** The OTP last issued for a mobile number or email and not yet used (the server also logs it), or null. */
    public String otp(String contact) {
        return Store.otp(contact);
    }

    /** While on, every request is cut off without an answer, as if the network were down. */
    public void offline(boolean on) {
        offline = on;
    }

    /** Every request received since the test began, oldest first. */
    public List<Recorded> requests() {
        return new ArrayList<>(recorded);
    }

    /** The requests received for path (no leading slash), oldest first. */
    public List<Recorded> requests(String path) {
        List<Recorded> result = new ArrayList<>();
        for (Recorded r : recorded) {
            if (r.path.equals(normalise(path))) {
                result.add(r);
            }
        }
        return result;
    }

    /** The last request received for path, or null. */
    public Recorded lastRequest(String path) {
        List<Recorded> all = requests(path);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The text of a fixture file in stubs/backend/resources/standin/, e.g. fixture("books.json"). */
    public static String fixture(String name) {
        return new String(Fixtures.bytes(name), StandardCharsets.UTF_8);
    }

    private static HttpsServer bind() {
        try {
            HttpsServer server = null;
            HttpServer plain = null;
            for (int n = 1; n <= 16 && plain == null; n++) {
                InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) n});
                try {
                    server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                    plain = HttpServer.create(new InetSocketAddress(address, 80), 0);
                } catch (BindException taken) {
                    // another test JVM holds this address; try the next
                    if (server != null) {
                        server.stop(0);
                        server = null;
                    }
                }
            }
            if (plain == null) {
                throw new IllegalStateException("port 443 or 80 is taken on 127.0.0.1 .. 127.0.0.16");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Fixtures.class.getResourceAsStream("/standin/server.p12")) {
                keys.load(in, PASSWORD);
            }
            // The JDK's own TLS (Robolectric puts Conscrypt first among the providers).
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keyManagers.getKeyManagers(), null, null);
            // The JDK's TLS tables read every named curve's parameters once, through the first provider; Conscrypt
            // cannot read the binary ones and would break the JDK's TLS for the whole JVM. Load them without it.
            Provider conscrypt = Security.getProvider("Conscrypt");
            int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
            if (conscrypt != null) {
                Security.removeProvider(conscrypt.getName());
            }
            try {
                tls.createSSLEngine();
            } finally {
                if (conscrypt != null) {
                    Security.insertProviderAt(conscrypt, position);
                }
            }
            server.setHttpsConfigurator(new HttpsConfigurator(tls) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters ssl = tls.getDefaultSSLParameters();
                    // the app's TlsSocketFactory offers only TLS 1.1 and 1.2
                    ssl.setProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
                    params.setSSLParameters(ssl);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "standin-server");
                thread.setDaemon(true);
                return thread;
            }));
            plain.setExecutor(server.getExecutor());
            plain.start();
            System.getProperties().put(PLAIN_KEY, plain);
            writeHostsFile(server.getAddress().getAddress().getHostAddress());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
    }

    private static void writeHostsFile(String address) throws IOException {
        String name = System.getProperty("jdk.net.hosts.file");
        if (name == null) {
            throw new IllegalStateException("run the tests through Maven: -Djdk.net.hosts.file is not set");
        }
        Path hosts = Paths.get(name);
        Files.createDirectories(hosts.toAbsolutePath().getParent());
        Path temporary = Files.createTempFile(hosts.toAbsolutePath().getParent(), "hosts", ".tmp");
        StringBuilder lines = new StringBuilder("127.0.0.1 localhost\n" + address + " " + API_HOST + "\n"
                + address + " " + CONTROL_HOST + "\n");
        for (String host : OUTSIDE_HOSTS) {
            lines.append(address).append(' ').append(host).append('\n');
        }
        Files.write(temporary, lines.toString().getBytes(StandardCharsets.US_ASCII));
        // The JDK reads the hosts file at each lookup; replace it whole.
        Files.move(temporary, hosts, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        hosts.toFile().deleteOnExit();
    }

    private static void handle(HttpExchange exchange) {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (offline) {
                exchange.close();
                return;
            }
            Recorded request = new Recorded(exchange, body);
            Answer answer = overrides.get(request.path);
            // over plain HTTP YouTube answers its oEmbed; the hosts send every other call to HTTPS
            boolean plain = !(exchange instanceof HttpsExchange);
            if (answer == null && plain && !(request.host.equals(Hosts.YOUTUBE) && request.path.equals("oembed"))) {
                answer = new Answer(301, "text/html", new byte[0]).header("Location", "https://" + request.host + "/"
                        + request.path + (request.query == null ? "" : "?" + request.query));
            }
            boolean outside = plain || OUTSIDE_HOSTS.contains(request.host);
            if (answer == null && outside) {
                answer = Hosts.answer(request);
            }
            if (answer == null && !outside) {
                answer = Store.answer(request);
            }
            if (answer == null && !outside) {
                answer = Videos.answer(request);
            }
            if (answer == null && !outside) {
                answer = Fixtures.answer(request);
            }
            if (answer == null) {
                System.out.println("stand-in: unknown path " + request.method + " "
                        + (outside ? request.host + "/" : "") + request.path + " -> 404");
                answer = new Answer(404, "application/json",
                        "{\"status\":\"Not Found\"}".getBytes(StandardCharsets.UTF_8));
            }
            answer = range(answer, request.header("Range"), exchange);
            // recorded once the store has answered it, so a test that waits for a request sees its effect
            recorded.add(request);
            // the store's texts are UTF-8, as the app's server sends them (Volley reads ISO-8859-1 without a charset)
            boolean text = answer.contentType.startsWith("application/json") || answer.contentType.startsWith("text/");
            exchange.getResponseHeaders().set("Content-Type", answer.contentType
                    + (text && !answer.contentType.contains("charset") ? "; charset=utf-8" : ""));
            answer.headers.forEach(exchange.getResponseHeaders()::set);
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        } catch (Exception | Error e) {
            // the HTTP server would drop it silently: show it in the test output; the client sees a cut connection
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** A download resumed with "Range: bytes=N-" (or N-M) gets 206 and the rest from byte N, as a server would. */
    private static Answer range(Answer answer, String range, HttpExchange exchange) {
        java.util.regex.Matcher bytes = java.util.regex.Pattern.compile("bytes=(\\d+)-(\\d*)")
                .matcher(String.valueOf(range));
        if (answer.status != 200 || !bytes.matches()) {
            return answer;
        }
        int length = answer.body.length;
        int from = Integer.parseInt(bytes.group(1));
        int to = bytes.group(2).isEmpty() ? length - 1 : Math.min(Integer.parseInt(bytes.group(2)), length - 1);
        if (from >= length || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            return new Answer(416, answer.contentType, new byte[0]);
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        return new Answer(206, answer.contentType, Arrays.copyOfRange(answer.body, from, to + 1));
    }

    static String normalise(String path) {
        return path.replaceFirst("^/+", "");
    }

    /** An answer: status, content type and body bytes (Content-Length is always sent). */
    public static final class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;
        final Map<String, String> headers = new TreeMap<>();

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /** This answer with a further response header. */
        Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One request as the server received it. */
    public static final class Recorded {
        public final String method;
        /** The host the request was sent to (its Host header without the port), e.g. "api.example.com". */
        public final String host;
        /** The caller's address, e.g. "127.0.0.1". */
        public final String remote;
        /** The URL path without the leading slash, e.g. "log/login". */
        public final String path;
        /** The raw query string, or null. */
        public final String query;
        public final byte[] body;
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final Map<String, String> params = new TreeMap<>();

        Recorded(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "")
                    .toLowerCase(java.util.Locale.ROOT);
            this.remote = exchange.getRemoteAddress().getAddress().getHostAddress();
            this.path = normalise(exchange.getRequestURI().getPath());
            this.query = exchange.getRequestURI().getRawQuery();
            this.body = body;
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
            addForm(query);
            String type = String.valueOf(header("Content-Type"));
            String text = body();
            if (type.contains("json") && text.trim().startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(text);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.putIfAbsent(key, json.optString(key));
                    }
                } catch (org.json.JSONException notJson) {
                    // kept as body text only
                }
            } else if (type.contains("x-www-form-urlencoded")) {
                addForm(text);
            } else if (type.contains("multipart/form-data") && type.contains("boundary=")) {
                // the text fields of a form (the to-do and upload calls); file parts are kept as body bytes only.
                // The boundary is the one the body uses: the to-do calls declare "*****" before the entity's own.
                String boundary = text.startsWith("--") && text.contains("\r\n") ? text.substring(0, text.indexOf("\r\n"))
                        : "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
                for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                    int blank = part.indexOf("\r\n\r\n");
                    java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                    if (blank > 0 && name.find() && name.start() < blank
                            && !part.substring(0, blank).contains("filename=")) {
                        params.putIfAbsent(name.group(1), part.substring(blank + 4).replaceFirst("\r\n$", ""));
                    }
                }
            }
        }

        private void addForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.putIfAbsent(key, value);
            }
        }

        /** The first value of a request header (any case), or null. */
        public String header(String name) {
            return headers.get(name);
        }

        /** A parameter from the query string, else from a JSON or form body; null if absent. */
        public String param(String name) {
            return params.get(name);
        }

        public Map<String, String> params() {
            return Collections.unmodifiableMap(params);
        }

        /** The body as UTF-8 text. */
        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }
}
