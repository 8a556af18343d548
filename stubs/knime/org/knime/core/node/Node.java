/*
 * Stand-in for KNIME Analytics Platform's node container: creates a node's model (and dialog) from
 * its factory and calls the model's hooks the way KNIME does when settings are applied, a node is
 * configured or executed, and its dialog is opened or closed with OK.
 */
package org.knime.core.node;

import java.net.URL;
import java.util.Arrays;

import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

public final class Node {

    private final NodeFactory<? extends NodeModel> factory;

    private final NodeModel model;

    public Node(final NodeFactory<? extends NodeModel> factory) {
        this(factory, null);
    }

    /** @param url the URL of a file the node is created from, as when a file is dropped; or null */
    public Node(final NodeFactory<? extends NodeModel> factory, final URL url) {
        this.factory = factory;
        model = factory instanceof ConfigurableNodeFactory
                ? ((ConfigurableNodeFactory<?>) factory).createNodeModel(new NodeCreationConfiguration(url))
                : factory.createNodeModel();
    }

    public NodeModel getNodeModel() {
        return model;
    }

    public NodeSettings getSettings() {
        final NodeSettings settings = new NodeSettings("model");
        model.saveSettingsTo(settings);
        return settings;
    }

    public void loadSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        model.validateSettings(settings);
        model.loadValidatedSettingsFrom(settings);
    }

    /** @return the output specs, or null while an input spec is null: the node stays unconfigured */
    public PortObjectSpec[] configure(final PortObjectSpec... inSpecs) throws InvalidSettingsException {
        if (Arrays.asList(inSpecs).contains(null)) {
            return null;
        }
        return model.configure(inSpecs);
    }

    public PortObject[] execute(final PortObject... inObjects) throws Exception {
        return model.execute(inObjects, new ExecutionContext());
    }

    /** @return the node's dialog loaded with its settings and the input specs, or null if it has none */
    public NodeDialogPane openDialog(final PortObjectSpec... inSpecs) throws NotConfigurableException {
        if (!factory.hasDialog()) {
            return null;
        }
        final NodeDialogPane dialog = factory.createNodeDialogPane();
        dialog.loadSettingsFrom(getSettings(), inSpecs);
        return dialog;
    }

    /** Saves the dialog's settings and applies them to the node, as OK does. */
    public void applyDialog(final NodeDialogPane dialog) throws InvalidSettingsException {
        final NodeSettings settings = new NodeSettings("model");
        dialog.saveSettingsTo(settings);
        loadSettings(settings);
    }

}
