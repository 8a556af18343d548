/* Stand-in for KNIME Analytics Platform's NodeDialogPane: a node's settings dialog, loaded and saved by the Node container. */
package org.knime.core.node;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.knime.core.node.port.PortObjectSpec;

public abstract class NodeDialogPane {

    private final JPanel panel = new JPanel();

    protected NodeDialogPane() {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    }

    public JPanel getPanel() {
        return panel;
    }

    protected abstract void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException;

    protected abstract void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException;

}
