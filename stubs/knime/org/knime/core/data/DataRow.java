/* Stand-in for KNIME Analytics Platform's DataRow: a row key and the row's cells. */
package org.knime.core.data;

import java.util.Arrays;

public final class DataRow {

    private final String key;

    private final DataCell[] cells;

    public DataRow(final String key, final DataCell... cells) {
        this.key = key;
        this.cells = cells.clone();
    }

    public String getKey() {
        return key;
    }

    public int getNumCells() {
        return cells.length;
    }

    public DataCell getCell(final int index) {
        return cells[index];
    }

    @Override
    public String toString() {
        return key + ": " + Arrays.toString(cells);
    }

}
