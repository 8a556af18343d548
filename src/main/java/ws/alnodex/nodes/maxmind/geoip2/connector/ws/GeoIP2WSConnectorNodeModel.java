/*
 * Node model with no inputs that turns a MaxMind account ID and license key into a connector port
 * object on its single output. configure validates the settings and publishes a spec, so
 * downstream nodes can be set up before execution. execute runs the license check, validates
 * again, and wraps a freshly built spec in the port object. Incoming settings pass through
 * validateSettings on a scratch copy first, then loadValidatedSettingsFrom stores them in the
 * shared nodeSettings that createSpec reads.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.ws;

import java.io.File;
import java.io.IOException;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.AbstractGeoIP2ConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2ConnectorPortObject;

/**
 * Node model of the "GeoIP2WSConnector" node.
 * 
 */
class GeoIP2WSConnectorNodeModel extends NodeModel {

    /**
     * Single settings instance read by configure, execute and createSpec; only
     * loadValidatedSettingsFrom writes to it.
     */
    private final GeoIP2WSConnectorNodeSettings nodeSettings = new GeoIP2WSConnectorNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GeoIP2WSConnectorNodeModel() {
        super(new PortType[] {}, new PortType[] { GeoIP2ConnectorPortObject.TYPE });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        // Validation repeats here so execution never builds a spec from settings that fail the
        // checks; a failure aborts before any port object exists.
        nodeSettings.validateSettings();
        return new PortObject[] { new GeoIP2ConnectorPortObject(createSpec()) };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        nodeSettings.validateSettings();
        return new PortObjectSpec[] { createSpec() };
    }

    private AbstractGeoIP2ConnectorPortObjectSpec createSpec() {
        // The spec copies the current string values, so later changes to the settings do not alter
        // a spec already handed out.
        return new GeoIP2WSConnectorPortObjectSpec(nodeSettings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // there are no internals
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // there are no internals
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Loading into a throwaway instance leaves the live settings unchanged when the incoming
        // settings are invalid.
        GeoIP2WSConnectorNodeSettings temp = new GeoIP2WSConnectorNodeSettings();
        temp.loadSettingsFrom(settings);
        temp.validateSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

}
