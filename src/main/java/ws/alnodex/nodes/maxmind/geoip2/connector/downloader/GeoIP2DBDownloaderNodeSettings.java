/*
 * Holds the downloader's three string settings (selected database label, account ID and license
 * key) as KNIME settings models that the dialog binds to and the node model saves, loads and
 * validates. The enum lists each downloadable database with its display label and download URL;
 * the stored db value is a label, turned back into an enum constant by byLabel during execute.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.downloader;

import java.util.Arrays;
import java.util.Objects;

import javax.swing.Icon;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.util.StringIconOption;

import ws.alnodex.nodes.StringUtils;

class GeoIP2DBDownloaderNodeSettings {
    static final String KEY_DB = "db";
    static final String KEY_ACCOUNT_ID = "accountId";
    static final String KEY_LICENSE_KEY = "licenseKey";

    /**
     * Implementing StringIconOption lets the dialog's selection list show getText, so the label is
     * what ends up stored in the db setting.
     */
    enum DownloadableMaxMindDb implements StringIconOption {
        ASN("ASN", "https://download.maxmind.com/geoip/databases/GeoLite2-ASN/download?suffix=tar.gz"),
        CITY("City", "https://download.maxmind.com/geoip/databases/GeoLite2-City/download?suffix=tar.gz"),
        COUNTRY("Country", "https://download.maxmind.com/geoip/databases/GeoLite2-Country/download?suffix=tar.gz")
        ;

        final String label;
        final String downloadUrl;
        DownloadableMaxMindDb(String label, String downloadUrl) {
            this.label = label;
            this.downloadUrl = downloadUrl;
        }

        @Override
        public String getText() {
            return label;
        }

        @Override
        public Icon getIcon() {
            // No icon is shown next to the labels.
            return null;
        }

        /**
         * Exact, case-sensitive match on label: "City" gives CITY but "city" throws
         * IllegalArgumentException, and null fails in requireNonNull.
         */
        static DownloadableMaxMindDb byLabel(String label) {
            Objects.requireNonNull(label);
            return Arrays.stream(DownloadableMaxMindDb.values())
                    .filter(db -> db.label.equals(label))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No such MaxMind DB " + label));
        }
    }

    /**
     * Defaults to the City database; the credentials default to null, so validation fails until
     * the user enters them.
     */
    private final SettingsModelString db = new SettingsModelString(KEY_DB, DownloadableMaxMindDb.CITY.label);
    private final SettingsModelString accountId = new SettingsModelString(KEY_ACCOUNT_ID, null);
    private final SettingsModelString licenseKey = new SettingsModelString(KEY_LICENSE_KEY, null);

    public SettingsModelString getSettingDb() {
        return db;
    }

    public SettingsModelString getSettingAccountID() {
        return accountId;
    }

    public SettingsModelString getSettingLicenseKey() {
        return licenseKey;
    }

    public void saveSettingsTo(NodeSettingsWO settings) {
        // The same three keys are written here and read back in loadSettingsFrom.
        db.saveSettingsTo(settings);
        accountId.saveSettingsTo(settings);
        licenseKey.saveSettingsTo(settings);
    }

    public void loadSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        db.loadSettingsFrom(settings);
        accountId.loadSettingsFrom(settings);
        licenseKey.loadSettingsFrom(settings);
    }

    public void validateSettings() throws InvalidSettingsException {
        final String accountId = getSettingAccountID().getStringValue();
        if (StringUtils.nullOrEmpty(accountId)) {
            throw new InvalidSettingsException("Account ID is missing.");
        }
        try {
            // parseInt accepts digits within int range, so "12345" passes and "12a" fails; a
            // leading '+' or '-' also parses, and anything above 2147483647 is rejected with the
            // digits-only message.
            Integer.parseInt(accountId);
        } catch (NumberFormatException e) {
            throw new InvalidSettingsException("Account ID must only consist of digits.");
        }
        if (StringUtils.nullOrEmpty(getSettingLicenseKey().getStringValue())) {
            throw new InvalidSettingsException("License key is missing.");
        }
    }
}
