/*
 * Registers the downloader with the node framework: each createNodeModel call returns a new model,
 * and hasDialog returning true makes the framework ask createNodeDialogPane for the settings
 * dialog.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.downloader;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

public class GeoIP2DBDownloaderNodeFactory extends DefaultNodeFactory<GeoIP2DBDownloaderNodeModel> {

    @Override
    public GeoIP2DBDownloaderNodeModel createNodeModel() {
        return new GeoIP2DBDownloaderNodeModel();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new GeoIP2DBDownloaderNodeDialog();
    }
}
