package ws.alnodex.nodes.maxmind.geoip2.extractor;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;

/**
 * Wrapper class for all node settings / configuration options.
 */
class GeoIP2ExtractorNodeSettings {

    private static final String KEY_INPUT_COLUMN_NAME = "inputColumnName";
    /**
     * The key is stored with this exact spelling; changing it would stop existing workflows from
     * loading their saved prefix.
     */
    private static final String KEY_OUTPUT_COLUMN_PREFIX = "ouputColumnPrefix";
    private static final String KEY_RESPONSE_TYPE = "responseType";

    // Chosen input column
    private final SettingsModelString inputColumnName = new SettingsModelString(KEY_INPUT_COLUMN_NAME, null);
    private final SettingsModelString outputColumnPrefix = new SettingsModelString(KEY_OUTPUT_COLUMN_PREFIX, null);
    /**
     * Holds the label text of a ResponseType; null until the dialog or configure sets one.
     */
    private final SettingsModelString responseType = new SettingsModelString(KEY_RESPONSE_TYPE, null);

    /**
     * @return Configuration option for the input column
     */
    public SettingsModelString getSettingInputColumnName() {
        return inputColumnName;
    }
    
    public SettingsModelString getSettingOutputColumnPrefix() {
        return outputColumnPrefix;
    }

    public SettingsModelString getSettingResponseType() {
        return responseType;
    }    

    /**
     * Saves all settings (dialog and configure dialog) to {@code settings}.
     * @param settings where to save to
     */
    public void saveSettings(NodeSettingsWO settings) {
        inputColumnName.saveSettingsTo(settings);
        outputColumnPrefix.saveSettingsTo(settings);
        responseType.saveSettingsTo(settings);
    }

    /**
     * Validates all settings (dialog and configure dialog) in {@code settings}.
     * @param settings to be validated
     * @throws InvalidSettingsException If validation has failed
     */
    public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumnName.validateSettings(settings);
        outputColumnPrefix.validateSettings(settings);
        responseType.validateSettings(settings);
    }

    /**
     * Loads all settings (dialog and configure dialog) from {@code settings}.
     * @param settings to loaded from
     * @throws InvalidSettingsException If loading has failed
     */
    public void loadSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumnName.loadSettingsFrom(settings);
        outputColumnPrefix.loadSettingsFrom(settings);
        responseType.loadSettingsFrom(settings);
    }

    public ResponseType getResponseType() {
        // Goes through the label, so the stored value must match ResponseType.toString, as the
        // dialog and configure both write it.
        return ResponseType.getByLabel(getSettingResponseType().getStringValue());
    }

    public void setResponseType(ResponseType type) {
        // Stored as the label string so that it matches the items shown in the dialog's selection
        // list.
        getSettingResponseType().setStringValue(type.toString());
    }
}
