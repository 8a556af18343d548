/* Stand-in for KNIME Analytics Platform's ConfigurableNodeFactory: a factory whose node is created with a creation configuration. */
package org.knime.core.node;

import java.util.Optional;

import org.knime.core.node.context.NodeCreationConfiguration;

public abstract class ConfigurableNodeFactory<T extends NodeModel> extends NodeFactory<T> {

    /** Configures the node's ports; no node here has configurable ports. */
    public static final class PortsConfigurationBuilder {
    }

    @Override
    public final T createNodeModel() {
        return createNodeModel(new NodeCreationConfiguration(null));
    }

    @Override
    protected final NodeDialogPane createNodeDialogPane() {
        return createNodeDialogPane(new NodeCreationConfiguration(null));
    }

    protected abstract T createNodeModel(NodeCreationConfiguration creationConfig);

    protected abstract NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig);

    protected abstract Optional<PortsConfigurationBuilder> createPortsConfigBuilder();

}
