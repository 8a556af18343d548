package ws.alnodex.nodes.maxmind.geoip2.extractor;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "GeoIP2Extractor" Node.
 * Retrieves information about an ip address via a GeoIP2 connector.
 *
 */
public class GeoIP2ExtractorNodeFactory extends DefaultNodeFactory<GeoIP2ExtractorNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GeoIP2ExtractorNodeModel createNodeModel() {
        // A new model is created for each node instance, so settings and extractor are never
        // shared between nodes.
        return new GeoIP2ExtractorNodeModel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        // The dialog is needed to choose the input column, the prefix and the response type.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new GeoIP2ExtractorNodeDialog();
    }
}
