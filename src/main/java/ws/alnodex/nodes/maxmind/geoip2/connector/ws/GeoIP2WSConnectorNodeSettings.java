/*
 * Holds the account ID and license key as two string settings models, which are shared with the
 * dialog components, and saves, loads and checks them together. Both start as null, so
 * validateSettings rejects a fresh instance until both values are set.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.ws;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.StringUtils;

/**
 * Settings for the "GeoIP2WSConnector" Node.
 */
class GeoIP2WSConnectorNodeSettings {

	/**
	 * The port object spec reuses these keys when it saves the same two values.
	 */
	static final String KEY_ACCOUNT_ID = "accountId";

	static final String KEY_LICENSE_KEY = "licenseKey";

	private final SettingsModelString accountId;

	private final SettingsModelString licenseKey;

	GeoIP2WSConnectorNodeSettings() {
		accountId = new SettingsModelString(KEY_ACCOUNT_ID, null);
		licenseKey = new SettingsModelString(KEY_LICENSE_KEY, null);
	}

	public SettingsModelString getSettingAccountID() {
		return accountId;
	}

	public SettingsModelString getSettingLicenseKey() {
		return licenseKey;
	}

	public void saveSettingsTo(final NodeSettingsWO settings) {
		accountId.saveSettingsTo(settings);
		licenseKey.saveSettingsTo(settings);
	}

	public void loadSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		accountId.loadSettingsFrom(settings);
		licenseKey.loadSettingsFrom(settings);
	}

	/**
	 * The checks run in order: account ID present, account ID parses as an int, license key
	 * present; the first failure is thrown. For example, "2147483648" is rejected because it
	 * exceeds the int range.
	 */
	public void validateSettings() throws InvalidSettingsException {
		String accountId = getSettingAccountID().getStringValue();
		if (StringUtils.nullOrEmpty(accountId)) {
			throw new InvalidSettingsException("Account ID is missing.");
		}
		try {
			Integer.parseInt(accountId);
		} catch (NumberFormatException e) {
			throw new InvalidSettingsException("Account ID must only consist of digits.");
		}
		if (StringUtils.nullOrEmpty(getSettingLicenseKey().getStringValue())) {
			throw new InvalidSettingsException("License key is missing.");
		}
	}

}
