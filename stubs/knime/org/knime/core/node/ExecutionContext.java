/* Stand-in for KNIME Analytics Platform's ExecutionContext: the monitor a node executes with, which also creates its tables. */
package org.knime.core.node;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.container.ColumnRearranger;

public class ExecutionContext extends ExecutionMonitor {

    /** Runs each row of the table through the rearranger, in order. */
    public BufferedDataTable createColumnRearrangeTable(final BufferedDataTable in, final ColumnRearranger rearranger,
            final ExecutionMonitor exec) throws CanceledExecutionException {
        // Unlike KNIME, exec is ignored: no progress, no cancelling.
        final List<DataRow> rows = new ArrayList<>();
        for (DataRow row : in) {
            rows.add(rearranger.rearrange(row));
        }
        rearranger.afterProcessing();
        return new BufferedDataTable(rearranger.createSpec(), rows);
    }

}
