/*
 * Registers the database connector node with KNIME. It builds the model from the node creation
 * configuration, supplies the file dialog, and declares no views and no configurable ports.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.db;

import java.util.Optional;

import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;

/**
 * <p>
 * KNIME {@link ConfigurableNodeFactory} for {@link GeoIP2DBConnectorNodeModel}.
 * </p>
 */
public class GeoIP2DBConnectorNodeFactory extends ConfigurableNodeFactory<GeoIP2DBConnectorNodeModel> {

    @Override
    protected GeoIP2DBConnectorNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The creation configuration is passed on so that a URL given at creation can prefill the
        // database path.
        return new GeoIP2DBConnectorNodeModel(creationConfig);
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GeoIP2DBConnectorNodeDialog();
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GeoIP2DBConnectorNodeModel> createNodeView(final int viewIndex, final GeoIP2DBConnectorNodeModel nodeModel) {
        // Not reached in normal use, since the node reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty because the ports are fixed by the model constructor: no inputs and one connector
        // output.
        return Optional.empty();
    }

}
