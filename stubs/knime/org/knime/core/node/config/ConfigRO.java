/* Stand-in for KNIME Analytics Platform's read view of a configuration: only what the plug-in calls. */
package org.knime.core.node.config;

import org.knime.core.node.InvalidSettingsException;

public interface ConfigRO {

    /** The value stored under the key, which may be null; a key never stored is refused. */
    String getString(String key) throws InvalidSettingsException;

}
