/* Stand-in for KNIME Analytics Platform's PortType: the kind of object a port carries. */
package org.knime.core.node.port;

public final class PortType {

    private final Class<? extends PortObject> portObjectClass;

    PortType(final Class<? extends PortObject> portObjectClass) {
        this.portObjectClass = portObjectClass;
    }

    @Override
    public String toString() {
        return portObjectClass.getSimpleName();
    }

}
