/*
 * Drives the GeoIP2 extractor node the way a workflow would. A DB connector node configured on the
 * City database yields a connector spec. The extractor node loads its settings and is configured
 * on that spec plus an IP table, and its model then appends lookup columns to each row. The node's
 * own execute throws IllegalStateException, so the execute helper installs the extractor by
 * reflection and runs the model's column rearranger directly, returning each row as its toString.
 * The tests compare those strings, where a missing cell prints as "?", and also check configure's
 * validation messages and its fallback to a response type the database answers.
 */
package ws.alnodex.nodes.maxmind.geoip2.extractor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.CITY_DB;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.ipTable;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.def.LongCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.Node;

import ws.alnodex.nodes.maxmind.geoip2.connector.db.GeoIP2DBConnectorNodeFactory;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.AbstractGeoIP2ConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2ConnectorPortObject;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;

public class GeoIP2ExtractorNodeModelTest {

    /** An extractor node with these settings, configured on the connector's spec and the table's. */
    public static Node configuredExtractor(final AbstractGeoIP2ConnectorPortObjectSpec connectorSpec,
            final DataTableSpec tableSpec, final String... keysAndValues) throws InvalidSettingsException {
        final Node node = new Node(new GeoIP2ExtractorNodeFactory());
        // Settings must be loaded before configure, which validates them against both specs;
        // incomplete settings are already rejected by loadSettings, as
        // settingsWithoutAKeyAreRefused shows.
        node.loadSettings(settings(keysAndValues));
        // The returned output specs are dropped; a caller that needs them, as the first test does,
        // calls configure again.
        node.configure(connectorSpec, tableSpec);
        return node;
    }

    /**
     * Executes the extractor: its execute is refused by the licence check, so this then does what
     * execute does behind it.
     */
    public static List<String> execute(final Node node, final GeoIP2ConnectorPortObject connector,
            final BufferedDataTable table) throws Exception {
        // Asserting the refusal makes the test fail if execute ever succeeds, so this helper
        // cannot silently stand in for a working execute.
        assertThrows(IllegalStateException.class, () -> node.execute(connector, table));
        final GeoIP2ExtractorNodeModel model = (GeoIP2ExtractorNodeModel) node.getNodeModel();
        // The private extractor field is filled by reflection so that the rearranger built below
        // has an extractor to query.
        final Field extractor = GeoIP2ExtractorNodeModel.class.getDeclaredField("extractor");
        extractor.setAccessible(true);
        // The response type is read back from the node's settings rather than from the caller's
        // keys, because configure may have replaced it with a type the database answers, as the
        // fallback test shows.
        extractor.set(model, connector.getSpec().createExtractor(
                ResponseType.getByLabel(node.getSettings().getString("responseType"))));
        final ExecutionContext exec = new ExecutionContext();
        final List<String> rows = new ArrayList<>();
        // createColumnRearrangeTable keeps each input row's cells and appends the rearranger's new
        // ones; each resulting row is collected as a "key: [cells]" string.
        for (DataRow row : exec.createColumnRearrangeTable(table, model.createColumnRearranger(table.getSpec()), exec)) {
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Only configures the DB connector node and never executes it; its first output spec is
     * wrapped as the connector port object the extractor reads from.
     */
    private static GeoIP2ConnectorPortObject cityConnector() throws Exception {
        final Node node = new Node(new GeoIP2DBConnectorNodeFactory());
        node.loadSettings(settings("databaseFile", CITY_DB));
        return new GeoIP2ConnectorPortObject((AbstractGeoIP2ConnectorPortObjectSpec) node.configure()[0]);
    }

    @Test
    void dbConnectorToExtractorAppendsTheCityOfEachAddress() throws Exception {
        final GeoIP2ConnectorPortObject connector = cityConnector();
        // Four cases: an address found in the database, one that is not in it, a missing cell, and
        // a host name that cannot be resolved.
        final BufferedDataTable table = ipTable("198.51.100.7", "192.0.2.1", null, "no-such-host.invalid");
        final Node node = configuredExtractor(connector.getSpec(), table.getSpec(),
                "inputColumnName", "IP", "ouputColumnPrefix", "geo_", "responseType", "City");
        final DataTableSpec outSpec = (DataTableSpec) node.configure(connector.getSpec(), table.getSpec())[0];
        // 37 columns: the IP input, 34 City columns, the JSON column and the error column, each
        // new one named with the geo_ prefix; so index 1 is the first City column, 35 is the JSON
        // and 36 is the error.
        assertEquals(1 + 34 + 2, outSpec.getNumColumns());
        assertEquals("geo_Continent Name", outSpec.getColumnSpec(1).getName());
        assertEquals("geo_MaxMind JSON", outSpec.getColumnSpec(35).getName());
        assertEquals("geo_Error", outSpec.getColumnSpec(36).getName());

        final List<String> rows = execute(node, connector, table);
        // the cells in column order: the mapper's, then the JSON and no error
        assertTrue(rows.get(0).startsWith("Row0: [198.51.100.7, Europe, EU, 9001, Germany, DE, 9101, true, Germany, DE, "
                + "9101, true, ?, ?, ?, false, ?, Testberg, 9201, ?, 20, ?, 52.5, 13.4, ?, ?, Europe/Berlin, 10115, ?, "
                + "198.51.100.0/24" + ", ?".repeat(6) + ", {\"city\":{\"geoname_id\":9201,"), rows.get(0));
        // The JSON text is long, so only its start (above) and its end, followed by a missing
        // error cell, are checked.
        assertTrue(rows.get(0).endsWith(",\"network\":\"198.51.100.0/24\"}}, ?]"), rows.get(0));
        // A failed lookup leaves all 34 mapped columns and the JSON missing (35 "?") and puts the
        // exception's simple class name and message into the error column.
        assertEquals("Row1: [192.0.2.1" + ", ?".repeat(35)
                + ", AddressNotFoundException: The address 192.0.2.1 is not in the database.]", rows.get(1));
        // A missing input cell gives 36 missing cells, the error column included, so no lookup
        // error is reported for it.
        assertEquals("Row2: [?" + ", ?".repeat(36) + "]", rows.get(2));
        // The text after the exception name is not fixed here, so only the start of the row is
        // compared.
        assertTrue(rows.get(3).startsWith("Row3: [no-such-host.invalid" + ", ?".repeat(35) + ", UnknownHostException: "),
                rows.get(3));
    }

    @Test
    void configureChecksTheInputColumnAndFallsBackToASupportedType() throws Exception {
        final GeoIP2ConnectorPortObject connector = cityConnector();
        final DataTableSpec tableSpec = ipTable().getSpec();
        final Node node = new Node(new GeoIP2ExtractorNodeFactory());
        // The input table has no Address column, so configure refuses before looking at the type;
        // the null prefix leaves the output names unprefixed, as the last assertion shows.
        node.loadSettings(settings("inputColumnName", "Address", "ouputColumnPrefix", null, "responseType", "ASN"));
        assertEquals("Please configure an input column.", assertThrows(InvalidSettingsException.class,
                () -> node.configure(connector.getSpec(), tableSpec)).getMessage());

        // Here Address exists but holds longs, so the check for a StringValue column fails
        // instead.
        final DataTableSpec longSpec = new DataTableSpec(new DataColumnSpecCreator("Address", LongCell.TYPE).createSpec());
        assertEquals("Column Address is not a StringValue; please reconfigure the node.",
                assertThrows(InvalidSettingsException.class, () -> node.configure(connector.getSpec(), longSpec))
                        .getMessage());

        // a City database does not answer ASN lookups: the first type it answers is taken instead
        node.loadSettings(settings("inputColumnName", "IP", "ouputColumnPrefix", null, "responseType", "ASN"));
        final DataTableSpec outSpec = (DataTableSpec) node.configure(connector.getSpec(), tableSpec)[0];
        // configure writes the substituted type back into the node's settings.
        assertEquals("City", node.getSettings().getString("responseType"));
        // The City layout again: the input column, 34 mapped columns, the JSON and the error; with
        // a null prefix the first mapped column keeps its bare name.
        assertEquals(1 + 34 + 2, outSpec.getNumColumns());
        assertEquals("Continent Name", outSpec.getColumnSpec(1).getName());
    }

    @Test
    void settingsWithoutAKeyAreRefused() {
        final Node node = new Node(new GeoIP2ExtractorNodeFactory());
        // Only the input column key is given, so loading fails before any configure.
        assertThrows(InvalidSettingsException.class, () -> node.loadSettings(settings("inputColumnName", "IP")));
    }

}
