/* Stand-in for KNIME Analytics Platform's write view of a configuration: only what the plug-in calls. */
package org.knime.core.node.config;

public interface ConfigWO {

    void addString(String key, String value);

}
