/* Stand-in for KNIME Analytics Platform's ColumnRearranger: keeps a table's columns and appends those of cell factories. */
package org.knime.core.data.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;

/**
 * Only appending factories is supported here; KNIME's ColumnRearranger can also remove, insert,
 * replace, move and keep only chosen columns.
 */
public final class ColumnRearranger {

    private final DataTableSpec original;

    private final List<CellFactory> factories = new ArrayList<>();

    public ColumnRearranger(final DataTableSpec original) {
        this.original = original;
    }

    public void append(final CellFactory factory) {
        factories.add(factory);
    }

    public DataTableSpec createSpec() {
        final List<DataColumnSpec> columns = new ArrayList<>();
        original.forEach(columns::add);
        factories.forEach(f -> columns.addAll(Arrays.asList(f.getColumnSpecs())));
        return new DataTableSpec(columns.toArray(DataColumnSpec[]::new));
    }

    /** The row's cells followed by the cells of each appended factory. */
    public DataRow rearrange(final DataRow row) {
        final List<DataCell> cells = new ArrayList<>();
        for (int i = 0; i < row.getNumCells(); i++) {
            cells.add(row.getCell(i));
        }
        for (CellFactory factory : factories) {
            final DataCell[] newCells = factory.getCells(row);
            if (newCells.length != factory.getColumnSpecs().length) {
                throw new IllegalStateException("Cell factory returned " + newCells.length + " cells for "
                        + factory.getColumnSpecs().length + " columns in row " + row.getKey());
            }
            cells.addAll(Arrays.asList(newCells));
        }
        return new DataRow(row.getKey(), cells.toArray(DataCell[]::new));
    }

    public void afterProcessing() {
        factories.forEach(CellFactory::afterProcessing);
    }

}
