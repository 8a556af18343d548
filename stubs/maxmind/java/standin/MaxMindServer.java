/*
 * A small working replacement for MaxMind's servers, which cannot be reached from here: the GeoIP2
 * web service (geoip.maxmind.com) and the database download server (download.maxmind.com). It
 * serves HTTPS with its own certificate (keystore.p12) and answers from the test databases beside
 * it. The JVM under test reaches it through -Djdk.net.hosts.file=stubs/maxmind/hosts and trusts it
 * through -Djavax.net.ssl.trustStore=stubs/maxmind/keystore.p12.
 *
 * Start: mvn -q test-compile exec:exec@maxmind -Dargs="ACCOUNT_ID LICENCE_KEY QUERIES" (port 443, as root)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxmind.db.DatabaseRecord;
import com.maxmind.db.Reader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Runs a local HTTPS imitation of MaxMind's GeoIP2 web service and database download server that
 * answers from the .mmdb files in stubs/maxmind. The account ID, licence key and query allowance
 * are fixed when it starts, and every lookup served draws on the one query counter they share.
 */
public final class MaxMindServer {

    private static final Path DIRECTORY = Path.of("stubs", "maxmind");

    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private static final List<String> COUNTRY_PARTS =
            List.of("continent", "country", "registered_country", "represented_country", "traits");

    private static final List<String> CITY_PARTS = List.of("city", "location", "postal");

    private final String credentials;

    private final AtomicInteger queriesRemaining;

    private MaxMindServer(final int accountId, final String licenseKey, final int queries) {
        credentials = "Basic " + Base64.getEncoder()
                .encodeToString((accountId + ":" + licenseKey).getBytes(StandardCharsets.UTF_8));
        queriesRemaining = new AtomicInteger(queries);
    }

    public static void main(final String[] args) throws Exception {
        final int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        start(port, Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
        System.out.println("MaxMind stand-in serving on port " + port);
    }

    /** Serves on 127.0.0.1 at the port for this account and licence key, with that many web-service queries. */
    public static HttpsServer start(final int port, final int accountId, final String licenseKey, final int queries)
            throws Exception {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIRECTORY.resolve("keystore.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        final MaxMindServer server = new MaxMindServer(accountId, licenseKey, queries);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/geoip/v2.1/", server::webService);
        https.createContext("/geoip/databases/", server::database);
        https.createContext("/storage/", exchange -> server.archive(exchange, exchange.getRequestURI().getPath()
                .substring("/storage/".length())));
        https.start();
        return https;
    }

    private boolean authorized(final HttpExchange exchange) {
        return credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    /** GET /geoip/v2.1/{country|city|insights}/{address|me} */
    private void webService(final HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 5 || !List.of("country", "city", "insights").contains(path[3])) {
            sendError(exchange, 404, "PATH_NOT_FOUND", "The requested path was not found.");
        } else if (!authorized(exchange)) {
            sendError(exchange, 401, "AUTHORIZATION_INVALID", "Your account ID or license key could not be authenticated.");
        } else if (queriesRemaining.get() <= 0) {
            sendError(exchange, 402, "OUT_OF_QUERIES", "The license key you have provided is out of queries.");
        } else {
            final InetAddress address;
            try {
                address = "me".equals(path[4]) ? exchange.getRemoteAddress().getAddress() : parseAddress(path[4]);
            } catch (UnknownHostException e) {
                sendError(exchange, 400, "IP_ADDRESS_INVALID", "The value '" + path[4] + "' is not a valid IP address.");
                return;
            }
            final DatabaseRecord<Map> record;
            try (Reader reader = new Reader(DIRECTORY.resolve("GeoLite2-City.mmdb").toFile())) {
                record = reader.getRecord(address, Map.class);
            }
            if (record.getData() == null) {
                sendError(exchange, 404, "IP_ADDRESS_NOT_FOUND",
                        "The address " + address.getHostAddress() + " is not in our database.");
                return;
            }
            final Map<String, Object> body = new LinkedHashMap<>();
            for (Object part : record.getData().keySet()) {
                // Insights is answered exactly like City here, and both keep only city, location
                // and postal beyond the country parts, so subdivisions held in the database record
                // are dropped; MaxMind's real City and Insights responses include subdivisions,
                // and Insights adds further data.
                if (COUNTRY_PARTS.contains(part) || (!"country".equals(path[3]) && CITY_PARTS.contains(part))) {
                    body.put((String) part, record.getData().get(part));
                }
            }
            // Any traits from the record are replaced by just ip_address and network, so other
            // fields that the real service returns in traits never appear.
            final Map<String, Object> traits = new LinkedHashMap<>();
            traits.put("ip_address", address.getHostAddress());
            traits.put("network", record.getNetwork().toString());
            body.put("traits", traits);
            body.put("maxmind", Map.of("queries_remaining", queriesRemaining.decrementAndGet()));
            send(exchange, 200, "application/vnd.maxmind.com-" + path[3] + "+json; charset=UTF-8; version=2.1",
                    new ObjectMapper().writeValueAsBytes(body));
        }
    }

    /** An IP address literal; a name is not looked up. */
    private static InetAddress parseAddress(final String text) throws UnknownHostException {
        if (!text.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
            throw new UnknownHostException(text);
        }
        return InetAddress.getByName(text);
    }

    /** HEAD and GET /geoip/databases/{edition}/download?suffix=tar.gz */
    private void database(final HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().split("/");
        // The suffix query parameter is ignored, so any suffix gets the tar.gz answer; MaxMind's
        // real server also serves other suffixes, such as tar.gz.sha256 checksums.
        final String edition = path.length == 5 && "download".equals(path[4]) ? path[3] : "";
        if (!authorized(exchange)) {
            send(exchange, 401, "text/plain", "Invalid license key\n".getBytes(StandardCharsets.UTF_8));
        } else if (edition.isEmpty() || !Files.isRegularFile(DIRECTORY.resolve(edition + ".mmdb"))) {
            send(exchange, 404, "text/plain", "Database edition not found\n".getBytes(StandardCharsets.UTF_8));
        } else if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().add("Content-Disposition", contentDisposition(edition));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else {
            exchange.getResponseHeaders().add("Location", "https://download.maxmind.com/storage/" + edition);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        }
    }

    /** GET /storage/{edition}, without credentials: {edition}_{date}.tar.gz holding {edition}_{date}/{edition}.mmdb */
    private void archive(final HttpExchange exchange, final String edition) throws IOException {
        final Path mmdb = DIRECTORY.resolve(edition + ".mmdb");
        if (edition.contains("/") || !Files.isRegularFile(mmdb)) {
            send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final String folder = edition + "_" + buildDate(edition) + "/";
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(bytes))) {
            tar.putArchiveEntry(new TarArchiveEntry(folder));
            tar.closeArchiveEntry();
            final TarArchiveEntry entry = new TarArchiveEntry(folder + edition + ".mmdb");
            entry.setSize(Files.size(mmdb));
            tar.putArchiveEntry(entry);
            Files.copy(mmdb, tar);
            tar.closeArchiveEntry();
        }
        exchange.getResponseHeaders().add("Content-Disposition", contentDisposition(edition));
        send(exchange, 200, "application/gzip", bytes.toByteArray());
    }

    private static String contentDisposition(final String edition) throws IOException {
        return "attachment; filename=" + edition + "_" + buildDate(edition) + ".tar.gz";
    }

    /** The database's build date, yyyyMMdd. */
    private static String buildDate(final String edition) throws IOException {
        try (Reader reader = new Reader(DIRECTORY.resolve(edition + ".mmdb").toFile())) {
            final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(reader.getMetadata().getBuildDate());
        }
    }

    private static void sendError(final HttpExchange exchange, final int status, final String code, final String error)
            throws IOException {
        send(exchange, status, "application/vnd.maxmind.com-error+json; charset=UTF-8; version=2.0",
                new ObjectMapper().writeValueAsBytes(Map.of("code", code, "error", error)));
    }

    private static void send(final HttpExchange exchange, final int status, final String contentType,
            final byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

}
