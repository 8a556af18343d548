/* Stand-in for KNIME Analytics Platform's write-only NodeSettings: only what the plug-in calls. */
package org.knime.core.node;

import org.knime.core.node.config.ConfigWO;

public interface NodeSettingsWO extends ConfigWO {
}
