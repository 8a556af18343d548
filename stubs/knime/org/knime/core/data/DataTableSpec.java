/* Stand-in for KNIME Analytics Platform's DataTableSpec: a table's columns, in order. */
package org.knime.core.data;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.knime.core.node.port.PortObjectSpec;

public final class DataTableSpec implements PortObjectSpec, Iterable<DataColumnSpec> {

    private final List<DataColumnSpec> columns;

    /**
     * Duplicate names pass here, unlike in KNIME, which throws.
     */
    public DataTableSpec(final DataColumnSpec... columns) {
        this.columns = Arrays.asList(columns.clone());
    }

    public int getNumColumns() {
        return columns.size();
    }

    public DataColumnSpec getColumnSpec(final int index) {
        return columns.get(index);
    }

    /** @return the column of that name, or null if there is none */
    public DataColumnSpec getColumnSpec(final String name) {
        final int index = findColumnIndex(name);
        return index < 0 ? null : columns.get(index);
    }

    /** @return the index of the column of that name, or -1 if there is none */
    public int findColumnIndex(final String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator<DataColumnSpec> iterator() {
        return columns.iterator();
    }

    @Override
    public String toString() {
        return columns.toString();
    }

}
