/* Stand-in for KNIME Analytics Platform's NodeView; the plug-in's nodes have none. */
package org.knime.core.node;

public abstract class NodeView<T extends NodeModel> {
}
