/* Stand-in for KNIME Analytics Platform's DialogComponent: a Swing component bound to a settings model. */
package org.knime.core.node.defaultnodesettings;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

public abstract class DialogComponent {

    private final JPanel componentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    private final SettingsModelString model;

    /** @param model the model that the component shows and edits, or null for a component without one */
    protected DialogComponent(final SettingsModelString model) {
        this.model = model;
    }

    public JPanel getComponentPanel() {
        return componentPanel;
    }

    protected SettingsModelString getModel() {
        return model;
    }

    /** Shows the model's value in the component. */
    protected abstract void updateComponent();

    /** Takes the input specs before the model is loaded, and may refuse to open the dialog; nothing by default. */
    protected void loadSpecs(final PortObjectSpec[] specs) throws NotConfigurableException {
    }

    /** Refuses to save the component's value; none by default. */
    protected void validateBeforeSave() throws InvalidSettingsException {
    }

    /** Loads the model from the settings (a value not found keeps the model's) and shows it. */
    void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        loadSpecs(specs);
        if (model != null) {
            try {
                model.loadSettingsFrom(settings);
            } catch (InvalidSettingsException e) {
                // a node without saved settings shows its defaults
            }
        }
        updateComponent();
    }

    void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        validateBeforeSave();
        if (model != null) {
            model.saveSettingsTo(settings);
        }
    }

    /** Shows the model's value in a field made by createTextField, unless the field shows it already. */
    void showModelIn(final JTextField field) {
        final String value = model.getStringValue();
        if (!field.getText().equals(value)) {
            field.setText(value);
        }
    }

    /** A text field that writes each edit into the model. */
    JTextField createTextField(final int width) {
        final JTextField field = new JTextField(width);
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                model.setStringValue(field.getText());
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                model.setStringValue(field.getText());
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                model.setStringValue(field.getText());
            }
        });
        return field;
    }

}
