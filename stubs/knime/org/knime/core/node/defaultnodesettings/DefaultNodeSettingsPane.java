/* Stand-in for KNIME Analytics Platform's DefaultNodeSettingsPane: a dialog made of dialog components, one under the other. */
package org.knime.core.node.defaultnodesettings;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

public class DefaultNodeSettingsPane extends NodeDialogPane {

    private final List<DialogComponent> components = new ArrayList<>();

    public void addDialogComponent(final DialogComponent component) {
        components.add(component);
        getPanel().add(component.getComponentPanel());
    }

    @Override
    protected final void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        loadAdditionalSettingsFrom(settings, specs);
    }

    @Override
    protected final void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        saveAdditionalSettingsTo(settings);
    }

    /** Loads each component's model from the settings and shows it; a subclass may prepare the components first. */
    public void loadAdditionalSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        for (DialogComponent component : components) {
            component.loadSettingsFrom(settings, specs);
        }
    }

    /** Saves each component's model to the settings; a subclass may refuse the values first. */
    public void saveAdditionalSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        for (DialogComponent component : components) {
            component.saveSettingsTo(settings);
        }
    }

}
