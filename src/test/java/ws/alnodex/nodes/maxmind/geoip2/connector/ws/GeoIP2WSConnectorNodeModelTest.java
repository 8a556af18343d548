package ws.alnodex.nodes.maxmind.geoip2.connector.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.ipTable;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.settings;
import static ws.alnodex.nodes.maxmind.geoip2.extractor.GeoIP2ExtractorNodeModelTest.configuredExtractor;
import static ws.alnodex.nodes.maxmind.geoip2.extractor.GeoIP2ExtractorNodeModelTest.execute;

import java.net.InetAddress;
import java.util.List;

import com.sun.net.httpserver.HttpsServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.Node;

import standin.MaxMindServer;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2ConnectorPortObject;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2Extractor;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;
import ws.alnodex.nodes.maxmind.geoip2.extractor.mapper.ResponseMappersTest;

/**
 * The WS connector against the MaxMind stand-in, which answers for account 42 with this licence key.
 */
class GeoIP2WSConnectorNodeModelTest {

    private static HttpsServer server;

    @BeforeAll
    static void startMaxMindStandIn() throws Exception {
        // Port 443 is also used by the downloader test, so the two classes must not run at the
        // same time.
        server = MaxMindServer.start(443, 42, "test-key", 1000);
    }

    @AfterAll
    static void stopMaxMindStandIn() {
        server.stop(0);
    }

    private static GeoIP2ConnectorPortObject connector(final String licenseKey) throws Exception {
        final Node node = new Node(new GeoIP2WSConnectorNodeFactory());
        node.loadSettings(settings("accountId", "42", "licenseKey", licenseKey));
        // Execute is refused by the licence check, so the port object is built from the spec
        // configure gives.
        assertThrows(IllegalStateException.class, node::execute);
        return new GeoIP2ConnectorPortObject((GeoIP2WSConnectorPortObjectSpec) node.configure()[0]);
    }

    @Test
    void wsConnectorToExtractorAppendsCityAndInsightsRows() throws Exception {
        final GeoIP2ConnectorPortObject connector = connector("test-key");
        final BufferedDataTable table = ipTable("203.0.113.9", "2001:db8::1");
        final Node city = configuredExtractor(connector.getSpec(), table.getSpec(),
                "inputColumnName", "IP", "ouputColumnPrefix", "", "responseType", "City");
        final List<String> cityRows = execute(city, connector, table);
        // The row starts with the input address; "?" is a missing cell; 999 is the queries
        // remaining after the first lookup.
        assertTrue(cityRows.get(0).startsWith("Row0: [203.0.113.9, North America, NA, 9002, United States, US, 9102, "
                + "false, United Kingdom, GB, 9105, false, United Kingdom, GB, 9105, false, military, Sampleton, 9202, ?, "
                + "50, ?, 39.8, -89.6, 648, ?, America/Chicago, 62701, ?, 203.0.113.0/24, ?, ?, ?, ?, ?, 999, {"),
                cityRows.get(0));
        // The IPv6 network is printed in its full form.
        assertTrue(cityRows.get(1).contains(", Demoville, ") && cityRows.get(1).contains(", 2001:db8:0:0:0:0:0:0/32, "),
                cityRows.get(1));

        final Node insights = configuredExtractor(connector.getSpec(), table.getSpec(),
                "inputColumnName", "IP", "ouputColumnPrefix", "", "responseType", "Insights");
        // The City run used 999 and 998 for its two rows, so the Insights rows report 997 and 996.
        final List<String> insightsRows = execute(insights, connector, table);
        // the queries remaining count down
        assertTrue(insightsRows.get(0).contains(", US, 9102, false, ?, United Kingdom, "), insightsRows.get(0));
        assertTrue(insightsRows.get(0).contains(", false, false, false, false, false, ?, ?, ?, 997, {"), insightsRows.get(0));
        assertTrue(insightsRows.get(1).contains(", ?, ?, ?, 996, {"), insightsRows.get(1));
        try (GeoIP2Extractor extractor = connector.getSpec().createExtractor(ResponseType.INSIGHTS)) {
            ResponseMappersTest.assertCellsMatchColumns(ResponseType.INSIGHTS,
                    extractor.execute(InetAddress.getByName("198.51.100.7")), 43);
        }
    }

    @Test
    void wrongCredentialsFillTheErrorColumnAndTheNodeGoesOn() throws Exception {
        final GeoIP2ConnectorPortObject connector = connector("wrong-key");
        final BufferedDataTable table = ipTable("198.51.100.7", "203.0.113.9");
        final Node node = configuredExtractor(connector.getSpec(), table.getSpec(),
                "inputColumnName", "IP", "ouputColumnPrefix", "", "responseType", "Country");
        final List<String> rows = execute(node, connector, table);
        assertEquals(2, rows.size());
        // A failed lookup still gives one row per address: 19 missing cells, then the error column
        // as the exception's simple name, ": " and its message.
        assertEquals("Row1: [203.0.113.9" + ", ?".repeat(19) + ", AuthenticationException: "
                + "Your account ID or license key could not be authenticated.]", rows.get(1));
    }

    @ParameterizedTest
    @CsvSource(nullValues = "null", value = {"null, key, Account ID is missing.",
        "12a, key, Account ID must only consist of digits.", "42, '', License key is missing."})
    void settingsAreRefusedWhenLoaded(final String accountId, final String licenseKey, final String message) {
        final Node node = new Node(new GeoIP2WSConnectorNodeFactory());
        // Unlike the downloader, the WS connector refuses invalid values already when loading; an
        // empty licence key counts as missing, just as null does.
        assertEquals(message, assertThrows(InvalidSettingsException.class,
                () -> node.loadSettings(settings("accountId", accountId, "licenseKey", licenseKey))).getMessage());
    }

}
