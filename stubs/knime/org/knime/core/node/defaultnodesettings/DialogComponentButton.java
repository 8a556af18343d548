/* Stand-in for KNIME Analytics Platform's DialogComponentButton: a button without a settings model. */
package org.knime.core.node.defaultnodesettings;

import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class DialogComponentButton extends DialogComponent {

    private final JButton button;

    public DialogComponentButton(final String label) {
        super(null);
        button = new JButton(label);
        getComponentPanel().add(button);
    }

    public void addActionListener(final ActionListener listener) {
        button.addActionListener(listener);
    }

    @Override
    protected void updateComponent() {
    }

}
