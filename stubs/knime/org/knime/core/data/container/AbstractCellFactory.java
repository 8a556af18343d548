/*
 * Stand-in for KNIME Analytics Platform's AbstractCellFactory. KNIME may process the rows of a
 * factory that allows it concurrently; this stand-in processes them in order.
 */
package org.knime.core.data.container;

import org.knime.core.data.DataColumnSpec;

public abstract class AbstractCellFactory implements CellFactory {

    private final DataColumnSpec[] columnSpecs;

    public AbstractCellFactory(final boolean processConcurrently, final DataColumnSpec... columnSpecs) {
        this.columnSpecs = columnSpecs.clone();
    }

    @Override
    public DataColumnSpec[] getColumnSpecs() {
        return columnSpecs.clone();
    }

    @Override
    public void afterProcessing() {
    }

}
