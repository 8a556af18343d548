package ws.alnodex.nodes.maxmind.geoip2.connector.downloader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.settings;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.Node;
import org.knime.core.node.port.PortObjectSpec;

class GeoIP2DBDownloaderNodeModelTest {

    @ParameterizedTest
    @CsvSource(nullValues = "null", value = {"null, key, Account ID is missing.",
        "12a, key, Account ID must only consist of digits.", "42, null, License key is missing."})
    void settingsAreLoadedWithAWarningAndRefusedByConfigure(final String accountId, final String licenseKey,
            final String message) throws Exception {
        final Node node = new Node(new GeoIP2DBDownloaderNodeFactory());
        node.loadSettings(settings("db", "ASN", "accountId", accountId, "licenseKey", licenseKey));
        assertEquals(message, node.getNodeModel().getWarningMessage());
        assertEquals(message, assertThrows(InvalidSettingsException.class, node::configure).getMessage());
    }

    @Test
    void configureGivesNoSpecBeforeTheDownload() throws Exception {
        final Node node = new Node(new GeoIP2DBDownloaderNodeFactory());
        node.loadSettings(settings("db", "ASN", "accountId", "42", "licenseKey", "key"));
        assertArrayEquals(new PortObjectSpec[1], node.configure());
    }

}
