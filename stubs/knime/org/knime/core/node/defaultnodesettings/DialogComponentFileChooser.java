/*
 * Stand-in for KNIME Analytics Platform's DialogComponentFileChooser: a path field and a Browse
 * button that opens a file chooser showing the given extensions. KNIME also keeps a history of
 * chosen paths under the history ID; this stand-in does not.
 */
package org.knime.core.node.defaultnodesettings;

import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public final class DialogComponentFileChooser extends DialogComponent {

    private final JTextField field;

    public DialogComponentFileChooser(final SettingsModelString model, final String historyID, final int dialogType,
            final boolean directoryOnly, final String[] validExtensions) {
        super(model);
        field = createTextField(30);
        final JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> {
            final JFileChooser chooser = new JFileChooser(field.getText());
            chooser.setDialogType(dialogType);
            chooser.setFileSelectionMode(directoryOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
            chooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(final File file) {
                    return file.isDirectory() || Arrays.stream(validExtensions).anyMatch(file.getName()::endsWith);
                }

                @Override
                public String getDescription() {
                    return String.join(", ", validExtensions);
                }
            });
            if (chooser.showDialog(getComponentPanel(), null) == JFileChooser.APPROVE_OPTION) {
                field.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        getComponentPanel().add(field);
        getComponentPanel().add(browse);
    }

    public void setBorderTitle(final String title) {
        getComponentPanel().setBorder(BorderFactory.createTitledBorder(title));
    }

    @Override
    protected void updateComponent() {
        showModelIn(field);
    }

}
