/*
 * Creates the web-service connector node's model and, because hasDialog returns true, its settings
 * dialog; each call returns a new instance.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.ws;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * Node Factory of the "GeoIP2WSConnector" node.
 *
 */
public class GeoIP2WSConnectorNodeFactory extends DefaultNodeFactory<GeoIP2WSConnectorNodeModel> {

	@Override
	public GeoIP2WSConnectorNodeModel createNodeModel() {
		return new GeoIP2WSConnectorNodeModel();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane() {
		// The dialog builds its own settings models rather than sharing the node model's instance.
		return new GeoIP2WSConnectorNodeDialog();
	}

}
