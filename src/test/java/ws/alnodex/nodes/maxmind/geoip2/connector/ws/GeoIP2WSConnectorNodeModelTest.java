package ws.alnodex.nodes.maxmind.geoip2.connector.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.settings;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.Node;

class GeoIP2WSConnectorNodeModelTest {

    @ParameterizedTest
    @CsvSource(nullValues = "null", value = {"null, key, Account ID is missing.",
        "12a, key, Account ID must only consist of digits.", "42, '', License key is missing."})
    void settingsAreRefusedWhenLoaded(final String accountId, final String licenseKey, final String message) {
        final Node node = new Node(new GeoIP2WSConnectorNodeFactory());
        assertEquals(message, assertThrows(InvalidSettingsException.class,
                () -> node.loadSettings(settings("accountId", accountId, "licenseKey", licenseKey))).getMessage());
    }

}
