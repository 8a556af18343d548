/*
 * Builds the settings dialog for the database connector. A single file chooser, limited to .mmdb
 * files, edits the database-file setting held by a private settings object. Saving the dialog
 * checks that setting first, so an empty or non-existent path is rejected instead of stored.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.db;

import javax.swing.JFileChooser;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentFileChooser;

class GeoIP2DBConnectorNodeDialog extends DefaultNodeSettingsPane {

    /**
     * Key under which the file chooser keeps its list of recently chosen paths.
     */
    private static final String HISTORY_ID = "ws.alnodex.nodes.geoip2.connector.db.GeoIP2DBConnector.path";

    private final GeoIP2DBConnectorNodeSettings nodeSettings = new GeoIP2DBConnectorNodeSettings();

    GeoIP2DBConnectorNodeDialog() {
        super();

        final DialogComponentFileChooser fileChooser = new DialogComponentFileChooser(nodeSettings.getSettingDatabaseFile(), HISTORY_ID, JFileChooser.OPEN_DIALOG, false, new String[]{".mmdb"});
        fileChooser.setBorderTitle("Path to MMDB");
        addDialogComponent(fileChooser);
    }

    @Override
    public void saveAdditionalSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings();
        super.saveAdditionalSettingsTo(settings);
    }

}
