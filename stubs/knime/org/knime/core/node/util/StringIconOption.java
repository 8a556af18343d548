/* Stand-in for KNIME Analytics Platform's StringIconOption: an option shown in a selection with its text and icon. */
package org.knime.core.node.util;

import javax.swing.Icon;

public interface StringIconOption {

    String getText();

    Icon getIcon();

}
