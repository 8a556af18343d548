package ws.alnodex.nodes;

import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeView;

/**
 * Base of the node factories whose nodes have no views.
 */
public abstract class DefaultNodeFactory<T extends NodeModel> extends NodeFactory<T> {

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<T> createNodeView(final int viewIndex, final T nodeModel) {
        // With zero views no index is valid, so every call is refused.
        throw new UnsupportedOperationException();
    }

}
