/*
 * Checks, for each response type, that its mapper's column specs and the cells it builds from a
 * real lookup line up. A DB connector spec on that type's database creates an extractor and one
 * address is looked up. The mapper's column count, cell count and cell types are then compared,
 * with 3 columns expected for ASN, 18 for Country and 34 for City.
 */
package ws.alnodex.nodes.maxmind.geoip2.extractor.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.List;

import com.maxmind.geoip2.model.AbstractResponse;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataType;

import ws.alnodex.nodes.maxmind.geoip2.connector.db.GeoIP2DBConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2Extractor;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;

public class ResponseMappersTest {

    /** Asserts that the mapper gives as many columns as cells, and each cell fits its column's type. */
    public static void assertCellsMatchColumns(final ResponseType type, final AbstractResponse response,
            final int columnCount) {
        final ResponseMapper mapper = ResponseMappers.get(type);
        // Each mapper must report the type it was looked up by.
        assertEquals(type, mapper.getType());
        final List<? extends DataColumnSpec> columns = mapper.getSpec();
        final List<? extends DataCell> cells = mapper.map(response);
        assertEquals(columnCount, columns.size());
        assertEquals(columnCount, cells.size());
        for (int i = 0; i < columnCount; i++) {
            final DataCell cell = cells.get(i);
            // Missing cells fit any column; otherwise the DataType of the cell's class must be the
            // column's very instance, which == can test because DataType.getType keeps one
            // instance per cell class.
            assertTrue(cell.isMissing() || DataType.getType(cell.getClass()) == columns.get(i).getType(),
                    columns.get(i) + ": " + cell);
        }
    }

    @ParameterizedTest
    @CsvSource({"ASN, stubs/maxmind/GeoLite2-ASN.mmdb, 3", "Country, stubs/maxmind/GeoLite2-Country.mmdb, 18",
        "City, stubs/maxmind/GeoLite2-City.mmdb, 34"})
    void cellsMatchColumns(final String type, final String database, final int columnCount) throws Exception {
        final ResponseType responseType = ResponseType.getByLabel(type);
        // try-with-resources closes the extractor even when an assertion fails.
        try (GeoIP2Extractor extractor = new GeoIP2DBConnectorPortObjectSpec(database).createExtractor(responseType)) {
            assertCellsMatchColumns(responseType, extractor.execute(InetAddress.getByName("203.0.113.9")), columnCount);
        }
    }

}
