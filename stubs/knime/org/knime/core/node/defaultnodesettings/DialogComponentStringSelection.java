/* Stand-in for KNIME Analytics Platform's DialogComponentStringSelection: a labelled drop-down list of strings. */
package org.knime.core.node.defaultnodesettings;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.knime.core.node.util.StringIconOption;

public class DialogComponentStringSelection extends DialogComponent {

    private final JComboBox<String> comboBox = new JComboBox<>();

    private boolean updating;

    public DialogComponentStringSelection(final SettingsModelString model, final String label, final String... items) {
        super(model);
        getComponentPanel().add(new JLabel(label));
        getComponentPanel().add(comboBox);
        comboBox.addActionListener(e -> {
            if (!updating) {
                model.setStringValue((String) comboBox.getSelectedItem());
            }
        });
        // An empty item list is accepted here: the box has no selection and updateComponent sets
        // the model to null. KNIME's DialogComponentStringSelection throws
        // IllegalArgumentException for a null or empty list.
        replaceListItems(Arrays.asList(items), null);
    }

    public DialogComponentStringSelection(final SettingsModelString model, final String label,
            final StringIconOption[] options) {
        this(model, label, Arrays.stream(options).map(StringIconOption::getText).toArray(String[]::new));
    }

    /**
     * Replaces the items; the one to select is given or, if null, the model's value while the list
     * has it, else the first item.
     */
    public void replaceListItems(final Collection<String> items, final String select) {
        updating = true;
        comboBox.removeAllItems();
        items.forEach(comboBox::addItem);
        updating = false;
        if (select != null) {
            getModel().setStringValue(select);
        }
        updateComponent();
    }

    @Override
    protected void updateComponent() {
        final String value = getModel().getStringValue();
        final int index = ((DefaultComboBoxModel<String>) comboBox.getModel()).getIndexOf(value);
        if (index >= 0) {
            comboBox.setSelectedIndex(index);
        } else if (comboBox.getItemCount() > 0) {
            comboBox.setSelectedIndex(0);
        }
        getModel().setStringValue((String) comboBox.getSelectedItem());
    }

}
