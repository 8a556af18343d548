/*
 * Builds the node's settings dialog: a list of the downloadable databases plus account ID and
 * license key text fields, each bound to a settings model of a private settings holder. Before the
 * dialog saves, those same models are checked, so an empty or non-numeric account ID or a missing
 * license key blocks saving with an InvalidSettingsException.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.downloader;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;

class GeoIP2DBDownloaderNodeDialog extends DefaultNodeSettingsPane {
    private static final int INPUT_WIDTH = 20;
    private static final boolean DISALLOW_EMPTY_STRING = true;

    private final GeoIP2DBDownloaderNodeSettings nodeSettings = new GeoIP2DBDownloaderNodeSettings();

    GeoIP2DBDownloaderNodeDialog() {
        addDialogComponent(new DialogComponentStringSelection(nodeSettings.getSettingDb(), "MaxMind Database", GeoIP2DBDownloaderNodeSettings.DownloadableMaxMindDb.values()));
        addDialogComponent(new DialogComponentString(nodeSettings.getSettingAccountID(), "MaxMind Account ID", DISALLOW_EMPTY_STRING, INPUT_WIDTH));
        addDialogComponent(new DialogComponentString(nodeSettings.getSettingLicenseKey(), "MaxMind License Key", DISALLOW_EMPTY_STRING, INPUT_WIDTH));
    }

    @Override
    public void saveAdditionalSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The dialog components write into nodeSettings' models, so this checks what the user
        // entered, and a failure stops super from saving anything.
        nodeSettings.validateSettings();
        super.saveAdditionalSettingsTo(settings);
    }
}
