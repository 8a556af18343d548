/* Stand-in for KNIME Analytics Platform's CellFactory: computes the cells of new columns for each row. */
package org.knime.core.data.container;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;

public interface CellFactory {

    DataCell[] getCells(DataRow row);

    DataColumnSpec[] getColumnSpecs();

    /** Called once after the last row. */
    void afterProcessing();

}
