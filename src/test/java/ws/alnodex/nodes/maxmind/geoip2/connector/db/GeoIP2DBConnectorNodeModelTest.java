package ws.alnodex.nodes.maxmind.geoip2.connector.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.ASN_DB;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.CITY_DB;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.COUNTRY_DB;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.settings;

import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.Node;

import ws.alnodex.nodes.maxmind.geoip2.connector.port.AbstractGeoIP2ConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2ConnectorPortObject;

class GeoIP2DBConnectorNodeModelTest {

    private static AbstractGeoIP2ConnectorPortObjectSpec configure(final Node node) throws InvalidSettingsException {
        return (AbstractGeoIP2ConnectorPortObjectSpec) node.configure()[0];
    }

    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {CITY_DB + ";[City, Country]", COUNTRY_DB + ";[Country]", ASN_DB + ";[ASN]"})
    void configureListsTheTypesTheDatabaseAnswers(final String database, final String types) throws Exception {
        final Node node = new Node(new GeoIP2DBConnectorNodeFactory());
        node.loadSettings(settings("databaseFile", database));
        final AbstractGeoIP2ConnectorPortObjectSpec spec = configure(node);
        assertEquals(types, spec.getSupportedResponseTypes().toString());
        // The summary is "File: " plus the path, then the supported types.
        assertEquals("File: " + database + ", supported types: " + types,
                new GeoIP2ConnectorPortObject(spec).getSummary());
    }

    @Test
    void configureRefusesAnEmptyPathAndAMissingFile() throws Exception {
        final Node node = new Node(new GeoIP2DBConnectorNodeFactory());
        // A new node has no path, so configure refuses it.
        assertEquals("Please specify an .mmdb database file.",
                assertThrows(InvalidSettingsException.class, () -> configure(node)).getMessage());

        // Loading a path to a file that does not exist is accepted with a warning; configure then
        // refuses it.
        node.loadSettings(settings("databaseFile", "stubs/maxmind/none.mmdb"));
        assertEquals("The file stubs/maxmind/none.mmdb does not exist.",
                assertThrows(InvalidSettingsException.class, () -> configure(node)).getMessage());
        // loading the invalid path only warned
        assertEquals("The file stubs/maxmind/none.mmdb does not exist.", node.getNodeModel().getWarningMessage());
    }

    @Test
    void nodeCreatedFromAFileUrlUsesThatFile() throws Exception {
        final File db = new File(COUNTRY_DB).getAbsoluteFile();
        // A node created from a file URL stores that file's absolute path as databaseFile.
        final Node node = new Node(new GeoIP2DBConnectorNodeFactory(), db.toURI().toURL());
        assertEquals(db.getPath(), node.getSettings().getString("databaseFile"));
        assertEquals("[Country]", configure(node).getSupportedResponseTypes().toString());

        // a relative URL is no absolute file URL: it is kept and resolved when the file is read
        final Node relative = new Node(new GeoIP2DBConnectorNodeFactory(), new URL("file:" + COUNTRY_DB));
        assertEquals("[Country]", configure(relative).getSupportedResponseTypes().toString());
    }

    @Test
    void executeIsRefusedByTheLicenceCheck() throws Exception {
        final Node node = new Node(new GeoIP2DBConnectorNodeFactory());
        node.loadSettings(settings("databaseFile", CITY_DB));
        // A valid file gives no warning.
        assertNull(node.getNodeModel().getWarningMessage());
        configure(node);
        // Configure succeeds, but execute stops at the licence check.
        final Exception e = assertThrows(IllegalStateException.class, node::execute);
        assertTrue(e.getMessage().contains("No valid licence"), e.getMessage());
    }

}
