/*
 * Builds the node's configuration dialog from three settings models: the input column, the output
 * column prefix and the response type. The input column is restricted to string-compatible columns
 * of the table port. The response-type list starts with a single placeholder item. Each time the
 * dialog opens, that list is refilled from the response types the connected connector spec
 * reports, and only after that does the base class load the stored settings into the components.
 */
package ws.alnodex.nodes.maxmind.geoip2.extractor;

import java.util.List;
import java.util.stream.Collectors;

import org.knime.core.data.StringValue;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.nodes.maxmind.geoip2.connector.port.AbstractGeoIP2ConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;

/**
 * <code>NodeDialog</code> for the "GeoIP2Extractor" Node. Provides three components:
 * 
 * <ul>
 * <li>A {@link DialogComponentColumnNameSelection} to choose the input column.</li>
 * <li>A {@link DialogComponentString} to set the output column prefix.</li>
 * <li>A {@link DialogComponentStringSelection} to choose the response type.</li>
 * </ul>
 * 
 */
class GeoIP2ExtractorNodeDialog extends DefaultNodeSettingsPane {

    /**
     * This settings instance is the dialog's own; the components registered below read and write
     * its models, so the keys match those the node model saves.
     */
    private final GeoIP2ExtractorNodeSettings nodeSettings = new GeoIP2ExtractorNodeSettings();

    private final DialogComponentStringSelection responseSelection;

    protected GeoIP2ExtractorNodeDialog() {
        // Port index 1 is the data table inport, matching INPORT_TABLE in the model; only columns
        // compatible with StringValue are offered.
        addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.getSettingInputColumnName(), "Input", 1,
                StringValue.class));
        addDialogComponent(new DialogComponentString(nodeSettings.getSettingOutputColumnPrefix(),
                "Output Column Prefix"));

        // placeholder item; replaced by the connector's supported response types when the dialog is opened
        responseSelection = new DialogComponentStringSelection(nodeSettings.getSettingResponseType(), "Response Type",
                "DUMMY");
        addDialogComponent(responseSelection);
    }

    @Override
    public void loadAdditionalSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The connector spec is required because the list of response types comes from it; with no
        // spec at this port the dialog refuses to open.
        AbstractGeoIP2ConnectorPortObjectSpec spec = (AbstractGeoIP2ConnectorPortObjectSpec)specs[GeoIP2ExtractorNodeModel.INPORT_CONNECTOR];
        if(spec == null) {
            throw new NotConfigurableException(
                    "Please connect the upper “MaxMind Connector” port before configuring the node and configure its source node.");
        }
        try {
            List<String> listItems = spec.getSupportedResponseTypes().stream()
                    .map(ResponseType::toString)
                    .collect(Collectors.toList());
            // Replaces the placeholder with the connector's types; for example, a connector
            // reporting two types yields a two-item list.
            responseSelection.replaceListItems(listItems, null);
        } catch (InvalidSettingsException e) {
            throw new NotConfigurableException("Could not determine supported response types; ensure that the downstream node is properly configured and executed.", e);
        }
        super.loadAdditionalSettingsFrom(settings, specs);
    }
}
