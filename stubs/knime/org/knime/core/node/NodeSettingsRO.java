/* Stand-in for KNIME Analytics Platform's read-only NodeSettings: only what the plug-in calls. */
package org.knime.core.node;

import org.knime.core.node.config.ConfigRO;

public interface NodeSettingsRO extends ConfigRO {
}
