/* Stand-in for KNIME Analytics Platform's PortObject: what a port carries after execute. */
package org.knime.core.node.port;

public interface PortObject {

    String getSummary();

    PortObjectSpec getSpec();

}
