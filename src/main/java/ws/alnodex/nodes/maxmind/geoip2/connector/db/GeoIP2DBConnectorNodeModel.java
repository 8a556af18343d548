/*
 * Runs the database connector node, which has no inputs and one connector output whose spec
 * carries only the configured database path. Configure and execute each validate the settings
 * before wrapping the path in a new spec, so a missing file stops the node at either step; execute
 * calls checkLicense first. Settings loaded from a workflow only raise a warning when they are
 * invalid.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.db;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.AbstractGeoIP2ConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2ConnectorPortObject;

class GeoIP2DBConnectorNodeModel extends NodeModel {

    private final GeoIP2DBConnectorNodeSettings nodeSettings = new GeoIP2DBConnectorNodeSettings();

    protected GeoIP2DBConnectorNodeModel() {
        super(new PortType[] {}, new PortType[] {GeoIP2ConnectorPortObject.TYPE});
    }

    protected GeoIP2DBConnectorNodeModel(final NodeCreationConfiguration creationConfig) {
        this();

        // if the node was created with a URL, use it as the database file
        creationConfig.getURLConfig().ifPresent(urlConfig -> {
            try {
                // File(URI) accepts only absolute, hierarchical file: URIs such as
                // file:/data/x.mmdb; any other URL throws IllegalArgumentException and is handled
                // below.
                String absolutePath = new File(urlConfig.getUrl().toURI()).getAbsolutePath();
                nodeSettings.getSettingDatabaseFile().setStringValue(absolutePath);
            } catch (URISyntaxException e) {
                // A URL that is not valid URI syntax cannot be kept either way, so node creation
                // fails.
                throw new IllegalStateException("Could not convert to absolute path: " + urlConfig.getUrl());
            } catch (IllegalArgumentException e) {
                // not an absolute "file:" URL: the URL itself is kept, the helper resolves it
                nodeSettings.getSettingDatabaseFile().setStringValue(urlConfig.getUrl().toString());
            }
        });
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        // Checked again at execution because the file may have been removed after configure
        // succeeded.
        nodeSettings.validateSettings();
        // The port object only wraps the spec; no database file is opened here.
        return new PortObject[] {new GeoIP2ConnectorPortObject(createSpec())};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        nodeSettings.validateSettings();
        return new PortObjectSpec[] {createSpec()};
    }

    private AbstractGeoIP2ConnectorPortObjectSpec createSpec() {
        // Built fresh from the current settings on each call, so it always reflects the last
        // loaded path.
        return new GeoIP2DBConnectorPortObjectSpec(nodeSettings);
    }

    /**
     * No internal state is kept, so there is nothing to load, save or reset.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Validation runs on a throwaway copy so the node's active settings stay untouched;
        // loadSettingsFrom still throws if the key is absent.
        GeoIP2DBConnectorNodeSettings temp = new GeoIP2DBConnectorNodeSettings();
        temp.loadSettingsFrom(settings);
        try {
            temp.validateSettings();
        } catch (InvalidSettingsException e) {
            // invalid settings only produce a warning here
            setWarningMessage(e.getMessage());
        }
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

}
