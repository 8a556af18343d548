/* Stand-in for KNIME Analytics Platform's DialogComponentString: a labelled text field; a compulsory one refuses an empty value. */
package org.knime.core.node.defaultnodesettings;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;

public final class DialogComponentString extends DialogComponent {

    private final String label;

    private final boolean compulsory;

    private final JTextField field;

    public DialogComponentString(final SettingsModelString model, final String label) {
        this(model, label, false, 20);
    }

    public DialogComponentString(final SettingsModelString model, final String label, final boolean compulsory,
            final int width) {
        super(model);
        this.label = label;
        this.compulsory = compulsory;
        field = createTextField(width);
        getComponentPanel().add(new JLabel(label));
        getComponentPanel().add(field);
    }

    @Override
    protected void updateComponent() {
        showModelIn(field);
    }

    @Override
    protected void validateBeforeSave() throws InvalidSettingsException {
        if (compulsory && field.getText().isEmpty()) {
            throw new InvalidSettingsException("Please enter a value for \"" + label + "\".");
        }
    }

}
