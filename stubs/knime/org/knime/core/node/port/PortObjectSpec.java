/* Stand-in for KNIME Analytics Platform's PortObjectSpec: what a port carries at configure time. */
package org.knime.core.node.port;

public interface PortObjectSpec {
}
