/* Stand-in for KNIME Analytics Platform's NodeSettings: string values by key. */
package org.knime.core.node;

import org.knime.core.node.config.Config;

public class NodeSettings extends Config implements NodeSettingsRO, NodeSettingsWO {

    public NodeSettings(final String name) {
        super(name);
    }

}
