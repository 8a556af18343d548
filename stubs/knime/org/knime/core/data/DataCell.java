/* Stand-in for KNIME Analytics Platform's DataCell: one value of a table; a missing cell has none. */
package org.knime.core.data;

public abstract class DataCell {

    public boolean isMissing() {
        return false;
    }

}
