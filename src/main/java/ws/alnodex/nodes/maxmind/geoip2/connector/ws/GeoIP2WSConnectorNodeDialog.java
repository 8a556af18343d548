/*
 * Settings dialog with text fields for the MaxMind account ID and license key, plus a button that
 * checks the credentials with one live web-service request. The button validates the settings,
 * builds a WebServiceClient from them, and issues a country lookup with no address argument. It
 * then reports either success or the exception's message in a message box.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.ws;

import com.maxmind.geoip2.WebServiceClient;

import javax.swing.JOptionPane;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentButton;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

/**
 * <code>NodeDialog</code> for the "GeoIP2WSConnector" Node.
 *
 */
class GeoIP2WSConnectorNodeDialog extends DefaultNodeSettingsPane {

	private final static boolean DISALLOW_EMPTY_STRING = true;
	private final static int INPUT_WIDTH = 20;

	/**
	 * Own settings models, bound to the two text fields, which the test button reads.
	 */
	private final GeoIP2WSConnectorNodeSettings nodeSettings;

	/**
	 * New pane for configuring the node dialog.
	 */
	GeoIP2WSConnectorNodeDialog() {
		super();
		nodeSettings = new GeoIP2WSConnectorNodeSettings();
		addDialogComponent(
				new DialogComponentString(nodeSettings.getSettingAccountID(), "MaxMind Account ID", DISALLOW_EMPTY_STRING, INPUT_WIDTH));
		addDialogComponent(
				new DialogComponentString(nodeSettings.getSettingLicenseKey(), "MaxMind License Key", DISALLOW_EMPTY_STRING, INPUT_WIDTH));

		final DialogComponentButton testButton = new DialogComponentButton("Perform Test Request");
		testButton.addActionListener(event -> {
			try {
				nodeSettings.validateSettings();
				// try-with-resources closes the client after the single test request, whether the
				// request succeeds or throws.
				try (WebServiceClient client = new WebServiceClient.Builder(
						Integer.parseInt(nodeSettings.getSettingAccountID().getStringValue()),
						nodeSettings.getSettingLicenseKey().getStringValue()).build()) {
					client.country();
					JOptionPane.showMessageDialog(getPanel(), "Test request successful.");
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(getPanel(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		});
		addDialogComponent(testButton);
	}

}
