package ws.alnodex.nodes.maxmind.geoip2.connector.downloader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.settings;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.sun.net.httpserver.HttpsServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.Node;
import org.knime.core.node.port.PortObjectSpec;

import standin.MaxMindServer;

/**
 * The downloader against the MaxMind stand-in, which answers for account 42 with this licence key.
 */
class GeoIP2DBDownloaderNodeModelTest {

    private static final URI CITY_URL = URI.create(GeoIP2DBDownloaderNodeSettings.DownloadableMaxMindDb.CITY.downloadUrl);

    private static HttpsServer server;

    @BeforeAll
    static void startMaxMindStandIn() throws Exception {
        // Port 443 is also used by the WS connector test, so the two classes must not run at the
        // same time.
        server = MaxMindServer.start(443, 42, "test-key", 1000);
    }

    @AfterAll
    static void stopMaxMindStandIn() {
        server.stop(0);
    }

    /** Calls one of the model's private steps, which its execute calls behind the licence check. */
    private static Object step(final String name, final Object... args) throws Exception {
        // Takes the first method with that name, so an overload would make the choice arbitrary;
        // invoke with null requires the step to be static.
        final Method method = Arrays.stream(GeoIP2DBDownloaderNodeModel.class.getDeclaredMethods())
                .filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        method.setAccessible(true);
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // Unwraps the exception so the test sees the step's own exception; a cause that is an
            // Error would fail the cast.
            throw (Exception) e.getCause();
        }
    }

    @Test
    void downloadsAndExtractsTheDatabaseBehindTheLicenceCheck(@TempDir final Path dir) throws Exception {
        final Node node = new Node(new GeoIP2DBDownloaderNodeFactory());
        node.loadSettings(settings("db", "City", "accountId", "42", "licenseKey", "test-key"));
        // The node's own execute stops at the licence check before any download, hence the direct
        // calls to the steps below.
        assertThrows(IllegalStateException.class, node::execute);

        final String archive = (String) step("headRequestExtractFilename", CITY_URL, "42", "test-key");
        // The name comes from the HEAD response: GeoLite2-City_, eight digits, then .tar.gz.
        assertTrue(archive.matches("GeoLite2-City_\\d{8}\\.tar\\.gz"), archive);
        // Progress must never report more done than the total.
        final GeoIP2DBDownloaderNodeModel.ProgressCallback progress = (done, total) -> assertTrue(done <= total);
        assertEquals(archive, step("downloadFile", CITY_URL, dir, "42", "test-key", progress));
        step("extractTarGz", dir.resolve(archive), dir, progress);
        // The archive unpacks into a directory named as the archive without .tar.gz, e.g.
        // GeoLite2-City_NNNNNNNN/GeoLite2-City.mmdb.
        final Path mmdb = dir.resolve(archive.replace(".tar.gz", "")).resolve("GeoLite2-City.mmdb");
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/maxmind/GeoLite2-City.mmdb")), Files.readAllBytes(mmdb));
    }

    @Test
    void wrongCredentialsGiveTheHttpStatusAndBody(@TempDir final Path dir) {
        final IOException e = assertThrows(IOException.class, () -> step("downloadFile", CITY_URL, dir, "42", "wrong",
                (GeoIP2DBDownloaderNodeModel.ProgressCallback) (done, total) -> { }));
        // The message gives the status code, then the response body, each followed by a newline.
        assertEquals("HTTP error code: 401\nError body:\nInvalid license key\n", e.getMessage());
    }

    @ParameterizedTest
    @CsvSource(nullValues = "null", value = {"null, key, Account ID is missing.",
        "12a, key, Account ID must only consist of digits.", "42, null, License key is missing."})
    void settingsAreLoadedWithAWarningAndRefusedByConfigure(final String accountId, final String licenseKey,
            final String message) throws Exception {
        final Node node = new Node(new GeoIP2DBDownloaderNodeFactory());
        // Unlike the WS connector, loading accepts these values with only a warning; configure
        // then refuses them with the same message.
        node.loadSettings(settings("db", "ASN", "accountId", accountId, "licenseKey", licenseKey));
        assertEquals(message, node.getNodeModel().getWarningMessage());
        assertEquals(message, assertThrows(InvalidSettingsException.class, node::configure).getMessage());
    }

    @Test
    void configureGivesNoSpecBeforeTheDownload() throws Exception {
        final Node node = new Node(new GeoIP2DBDownloaderNodeFactory());
        node.loadSettings(settings("db", "ASN", "accountId", "42", "licenseKey", "key"));
        // One null spec before the download, since the supported types are known only after
        // execute.
        assertArrayEquals(new PortObjectSpec[1], node.configure());
    }

}
