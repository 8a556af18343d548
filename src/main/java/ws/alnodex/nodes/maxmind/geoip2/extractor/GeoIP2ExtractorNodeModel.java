/*
 * Adds GeoIP2 lookup results as new columns to a table, using a connector port that supplies the
 * lookup backend. configure checks the chosen input column, corrects the response type against
 * what the connector supports, then derives the output spec. execute checks the license, creates
 * the extractor for that response type and stores it in a field that the per-row cell factory
 * reads, so the extractor must exist before rows are processed. Each row's string is resolved to
 * an address, queried, and mapped into typed columns plus the raw JSON and an error column. The
 * extractor is closed after processing.
 */
package ws.alnodex.nodes.maxmind.geoip2.extractor;

import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.AbstractResponse;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.AbstractCellFactory;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.AbstractGeoIP2ConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2ConnectorPortObject;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2Extractor;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;
import ws.alnodex.nodes.maxmind.geoip2.extractor.mapper.ResponseMapper;
import ws.alnodex.nodes.maxmind.geoip2.extractor.mapper.ResponseMappers;

/**
 * This is the model implementation of GeoIP2Extractor. Retrieves information about IP addresses via a GeoIP2 connector.
 *
 */
class GeoIP2ExtractorNodeModel extends SimpleStreamableFunctionNodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GeoIP2ExtractorNodeModel.class);

    // Indices of the inports
    static final int INPORT_CONNECTOR = 0;
    static final int INPORT_TABLE = 1;

    // Node settings (configure dialog)
    private final GeoIP2ExtractorNodeSettings nodeSettings = new GeoIP2ExtractorNodeSettings();

    private GeoIP2Extractor extractor;

    /**
     * Constructor for the node model.
     */
    protected GeoIP2ExtractorNodeModel() {
        // There are two inports (connector, table) and one table outport; the last two arguments
        // make the table at index 1 the streamed input, written to output 0.
        super(new PortType[]{GeoIP2ConnectorPortObject.TYPE, BufferedDataTable.TYPE},
                new PortType[]{BufferedDataTable.TYPE}, INPORT_TABLE, 0);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        GeoIP2ConnectorPortObject connector = (GeoIP2ConnectorPortObject)inObjects[INPORT_CONNECTOR];
        // Built from the response type as possibly corrected in configure; the field is read by
        // the cell factory, which has no other access to the extractor.
        extractor = connector.getSpec().createExtractor(nodeSettings.getResponseType());
        BufferedDataTable inTable = (BufferedDataTable)inObjects[INPORT_TABLE];
        ColumnRearranger rearranger = createColumnRearranger(inTable.getDataTableSpec());
        BufferedDataTable outTable = exec.createColumnRearrangeTable(inTable, rearranger, exec);
        return new PortObject[]{outTable};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        AbstractGeoIP2ConnectorPortObjectSpec connectorSpec = (AbstractGeoIP2ConnectorPortObjectSpec)inSpecs[INPORT_CONNECTOR];
        DataTableSpec tableSpec = (DataTableSpec)inSpecs[INPORT_TABLE];

        // Ensure input column type is compatible with string
        DataColumnSpec inColSpec = tableSpec.getColumnSpec(nodeSettings.getSettingInputColumnName().getStringValue());
        // A missing column spec covers both an unset setting and a column no longer present in the
        // input table.
        if (inColSpec == null) {
            throw new InvalidSettingsException("Please configure an input column.");
        }
        if (!inColSpec.getType().isCompatible(StringValue.class)) {
            throw new InvalidSettingsException(String.format(
                    "Column %s is not a StringValue; please reconfigure the node.", inColSpec.getName()));
        }

        // Keep the chosen response type if the connector supports it, otherwise fall back to the first supported one
        String selectedType = nodeSettings.getSettingResponseType().getStringValue();
        // Compares by the enum's string form, the same form stored in the setting; a stored type
        // that this connector does not list falls through to the first listed one.
        boolean selectionSupported = connectorSpec.getSupportedResponseTypes().stream()
                .anyMatch(type -> type.toString().equals(selectedType));
        if (!selectionSupported) {
            // An empty list from the connector ends configure with IllegalStateException rather
            // than an InvalidSettingsException.
            ResponseType responseType = connectorSpec.getSupportedResponseTypes().stream()
                    .findFirst().orElseThrow(() -> new IllegalStateException("No response types available."));

            // Writing the fallback back into the setting makes createColumnRearranger and execute
            // use the same type.
            nodeSettings.setResponseType(responseType);
        }

        ColumnRearranger rearranger = createColumnRearranger(tableSpec);
        return new DataTableSpec[]{rearranger.createSpec()};
    }

    protected ColumnRearranger createColumnRearranger(DataTableSpec tableSpec) throws InvalidSettingsException {
        String inputColumnName = nodeSettings.getSettingInputColumnName().getStringValue();
        ResponseMapper mapper = ResponseMappers.get(nodeSettings.getResponseType());

        int inputColumnIdx = tableSpec.findColumnIndex(inputColumnName);

        // Column order is fixed: mapper columns, then the JSON column, then Error last, and
        // getCells relies on this order. For example, with three mapper columns the JSON cell is
        // at index 3 and the error at index 4, which is outputSpec.length - 1.
        final List<DataColumnSpec> finalSpec = new ArrayList<>();
        finalSpec.addAll(mapper.getSpec());
        finalSpec.add(new DataColumnSpecCreator("MaxMind JSON", JSONCell.TYPE).createSpec());
        finalSpec.add(new DataColumnSpecCreator("Error", StringCell.TYPE).createSpec());
        final DataColumnSpec[] outputSpec = prefix(finalSpec, nodeSettings.getSettingOutputColumnPrefix().getStringValue())
                .toArray(DataColumnSpec[]::new);

        // The first argument enables concurrent processing of rows, so getCells may run on several
        // threads with the one shared extractor.
        CellFactory factory = new AbstractCellFactory(true, outputSpec) {
            @Override
            public DataCell[] getCells(DataRow row) {
                List<DataCell> cells;

                DataCell inputCell = row.getCell(inputColumnIdx);

                if(inputCell.isMissing()) {
                    // A missing input yields a missing cell in every output column, including
                    // Error, and no lookup is made.
                    cells = Collections.nCopies(outputSpec.length, DataType.getMissingCell());
                } else {
                    String stringValue = ((StringValue) inputCell).getStringValue();
                    try {
                        // Host names are accepted too and resolved via DNS; an unresolvable or
                        // malformed value throws UnknownHostException, an IOException caught
                        // below.
                        final InetAddress ipAddress = InetAddress.getByName(stringValue);
                        AbstractResponse result = extractor.execute(ipAddress);
                        List<DataCell> resultCells = new ArrayList<>(outputSpec.length);
                        // The mapper must return exactly one cell per column of its spec, or the
                        // row would not match outputSpec.
                        resultCells.addAll(mapper.map(result));
                        resultCells.add(JSONCellFactory.create(result.toJson(), false));
                        resultCells.add(DataType.getMissingCell());
                        cells = resultCells;
                    } catch (IOException | GeoIp2Exception e) {
                        // Copied into an ArrayList because Collections.nCopies is immutable and
                        // the next line sets one element.
                        cells = new ArrayList<>(Collections.nCopies(outputSpec.length, DataType.getMissingCell()));
                        // the last column holds the error message
                        cells.set(outputSpec.length - 1, new StringCell(e.getClass().getSimpleName() + ": " + e.getMessage()));
                        // Failures are logged per row and the row is kept; only these two
                        // exception types are caught, so others propagate and stop the node.
                        LOGGER.warnWithFormat("%s: %s for '%s': %s", row.getKey(), e.getClass().getSimpleName(), stringValue, e.getMessage(), e);
                    }
                }
                return cells.toArray(DataCell[]::new);
            }

            @Override
            public void afterProcessing() {
                // Runs once after all rows; exceptions from close are swallowed so a close failure
                // does not fail the finished table.
                if(extractor != null) {
                    try {
                        extractor.close();
                    } catch (Exception ignore) {}
                }
            }
        };

        ColumnRearranger columnRearranger = new ColumnRearranger(tableSpec);
        columnRearranger.append(factory);

        return columnRearranger;
    }

    /**
     * Returns new specs with the prefix prepended and all other properties copied; a null prefix
     * counts as empty, and prefix "geo_" turns "Error" into "geo_Error".
     */
    private static List<? extends DataColumnSpec> prefix(List<? extends DataColumnSpec> specList, String prefix) {
        return specList.stream().map(spec -> {
            String prefixedName = Optional.ofNullable(prefix).orElse("") + spec.getName();
            DataColumnSpecCreator specCreator = new DataColumnSpecCreator(spec);
            specCreator.setName(prefixedName);
            return specCreator.createSpec();
        }).collect(Collectors.toList());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettings(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettings(settings);
    }
}
