/* Stand-in for KNIME Analytics Platform's ModelContent: string values by key. */
package org.knime.core.node;

import org.knime.core.node.config.Config;

public class ModelContent extends Config implements ModelContentRO, ModelContentWO {

    public ModelContent(final String name) {
        super(name);
    }

}
