package ws.alnodex.nodes.maxmind.geoip2;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.NodeSettings;

/**
 * Test data: the test databases, node settings and an input table of addresses.
 */
public final class TestNodes {

    /**
     * Relative paths, so the tests must run with the project root, where stubs lies, as the
     * working directory.
     */
    public static final String CITY_DB = "stubs/maxmind/GeoLite2-City.mmdb";
    public static final String COUNTRY_DB = "stubs/maxmind/GeoLite2-Country.mmdb";
    public static final String ASN_DB = "stubs/maxmind/GeoLite2-ASN.mmdb";

    private TestNodes() {
    }

    /** Settings from key, value pairs. */
    public static NodeSettings settings(final String... keysAndValues) {
        final NodeSettings settings = new NodeSettings("test");
        // Pairs are read two at a time: an odd count throws ArrayIndexOutOfBoundsException on the
        // last key. A null value is stored as a null string, which the models report as missing.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.addString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return settings;
    }

    /** A one-column string table "IP"; null gives a missing cell. */
    public static BufferedDataTable ipTable(final String... addresses) {
        final List<DataRow> rows = new ArrayList<>();
        for (String address : addresses) {
            final DataCell cell = address == null ? DataType.getMissingCell() : new StringCell(address);
            // Row keys Row0, Row1, ... make row strings start with "Row0: [".
            rows.add(new DataRow("Row" + rows.size(), cell));
        }
        return new BufferedDataTable(new DataTableSpec(new DataColumnSpecCreator("IP", StringCell.TYPE).createSpec()), rows);
    }

}
