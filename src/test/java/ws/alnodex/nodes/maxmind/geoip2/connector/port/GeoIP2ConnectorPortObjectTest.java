package ws.alnodex.nodes.maxmind.geoip2.connector.port;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.CITY_DB;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.Node;

import ws.alnodex.nodes.maxmind.geoip2.connector.db.GeoIP2DBConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.ws.GeoIP2WSConnectorNodeFactory;
import ws.alnodex.nodes.maxmind.geoip2.connector.ws.GeoIP2WSConnectorPortObjectSpec;

class GeoIP2ConnectorPortObjectTest {

    @Test
    void dbConnectorIsSavedAndLoadedThroughItsSerializers() throws Exception {
        final GeoIP2DBConnectorPortObjectSpec.Serializer specSerializer = new GeoIP2DBConnectorPortObjectSpec.Serializer();
        final ByteArrayOutputStream savedSpec = new ByteArrayOutputStream();
        // Round trip through bytes, as when a workflow is saved and loaded.
        specSerializer.savePortObjectSpec(new GeoIP2DBConnectorPortObjectSpec(CITY_DB), savedSpec);
        final GeoIP2DBConnectorPortObjectSpec spec =
                specSerializer.loadPortObjectSpec(new ByteArrayInputStream(savedSpec.toByteArray()));
        assertEquals("[City, Country]", spec.getSupportedResponseTypes().toString());

        final GeoIP2ConnectorPortObject.Serializer serializer = new GeoIP2ConnectorPortObject.Serializer();
        final ByteArrayOutputStream saved = new ByteArrayOutputStream();
        serializer.savePortObject(new GeoIP2ConnectorPortObject(spec), saved, new ExecutionMonitor());
        final GeoIP2ConnectorPortObject loaded =
                serializer.loadPortObject(new ByteArrayInputStream(saved.toByteArray()), spec, new ExecutionMonitor());
        // The loaded object carries the very spec passed in, not a copy.
        assertSame(spec, loaded.getSpec());
        assertEquals("File: " + CITY_DB + ", supported types: [City, Country]", loaded.getSummary());
    }

    @Test
    void wsConnectorSpecIsSavedAndLoadedThroughItsSerializer() throws Exception {
        final Node node = new Node(new GeoIP2WSConnectorNodeFactory());
        node.loadSettings(settings("accountId", "42", "licenseKey", "secret"));
        final GeoIP2WSConnectorPortObjectSpec.Serializer serializer = new GeoIP2WSConnectorPortObjectSpec.Serializer();
        final ByteArrayOutputStream saved = new ByteArrayOutputStream();
        serializer.savePortObjectSpec((GeoIP2WSConnectorPortObjectSpec) node.configure()[0], saved);
        final GeoIP2WSConnectorPortObjectSpec spec =
                serializer.loadPortObjectSpec(new ByteArrayInputStream(saved.toByteArray()));
        // The WS connector offers a fixed list in this order.
        assertEquals("[Country, City, Insights]", spec.getSupportedResponseTypes().toString());
        // The summary shows the account ID but not the licence key.
        assertEquals("Account ID: 42", new GeoIP2ConnectorPortObject(spec).getSummary());

        // saved again, the loaded spec gives the same account ID and licence key
        final ByteArrayOutputStream savedAgain = new ByteArrayOutputStream();
        serializer.savePortObjectSpec(spec, savedAgain);
        // Identical bytes show that loading kept every saved field, the licence key included.
        assertArrayEquals(saved.toByteArray(), savedAgain.toByteArray());
    }

}
