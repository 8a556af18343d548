/* Stand-in for KNIME Analytics Platform's read-only ModelContent: only what the plug-in calls. */
package org.knime.core.node;

import org.knime.core.node.config.ConfigRO;

public interface ModelContentRO extends ConfigRO {
}
