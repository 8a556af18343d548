/* Stand-in for KNIME Analytics Platform's PortTypeRegistry: one PortType for each port object class. */
package org.knime.core.node.port;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PortTypeRegistry {

    private static final PortTypeRegistry INSTANCE = new PortTypeRegistry();

    private final Map<Class<? extends PortObject>, PortType> types = new ConcurrentHashMap<>();

    public static PortTypeRegistry getInstance() {
        return INSTANCE;
    }

    public PortType getPortType(final Class<? extends PortObject> portObjectClass) {
        return types.computeIfAbsent(portObjectClass, PortType::new);
    }

}
