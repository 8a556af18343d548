/* Stand-in for KNIME Analytics Platform's SettingsModelString: a string setting, saved and loaded under its key. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

public final class SettingsModelString {

    private final String key;

    private String value;

    public SettingsModelString(final String key, final String defaultValue) {
        this.key = key;
        this.value = defaultValue;
    }

    public String getStringValue() {
        return value;
    }

    public void setStringValue(final String value) {
        this.value = value;
    }

    public void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(key, value);
    }

    /** @throws InvalidSettingsException if the settings have no value under the key */
    public void loadSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        value = settings.getString(key);
    }

    /** @throws InvalidSettingsException if the settings have no value under the key */
    public void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        settings.getString(key);
    }

}
