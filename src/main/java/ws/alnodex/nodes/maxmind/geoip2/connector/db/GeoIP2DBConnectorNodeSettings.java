/*
 * Holds the single database-file setting and checks it. The value must be a non-empty path or URL
 * that resolves, through the shared helper, to an existing regular file.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.db;

import java.io.File;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

class GeoIP2DBConnectorNodeSettings {

    /**
     * Also used by the port object spec as the key for the stored path.
     */
    static final String KEY_DATABASE_FILE = "databaseFile";

    /**
     * The default is null, so a new node fails validation until a file is chosen.
     */
    private final SettingsModelString databaseFile = new SettingsModelString(KEY_DATABASE_FILE, null);

    public SettingsModelString getSettingDatabaseFile() {
        return databaseFile;
    }

    public void saveSettingsTo(final NodeSettingsWO settings) {
        databaseFile.saveSettingsTo(settings);
    }

    public void loadSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        databaseFile.loadSettingsFrom(settings);
    }

    public void validateSettings() throws InvalidSettingsException {
        final String pathToDBFile = getSettingDatabaseFile().getStringValue();
        if (StringUtils.nullOrEmpty(pathToDBFile)) {
            throw new InvalidSettingsException("Please specify an .mmdb database file.");
        }

        final File dbFile = AlnodexKnimeHelper.getFileFromUrlOrPath(getSettingDatabaseFile().getStringValue());
        // isFile is false for directories as well as for missing paths, so both are rejected.
        if (!dbFile.isFile()) {
            throw new InvalidSettingsException("The file " + dbFile + " does not exist.");
        }
    }

}
