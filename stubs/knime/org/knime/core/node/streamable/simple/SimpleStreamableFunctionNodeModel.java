/* Stand-in for KNIME Analytics Platform's SimpleStreamableFunctionNodeModel: a node that appends columns to one of its input tables. */
package org.knime.core.node.streamable.simple;

import java.io.File;

import org.knime.core.data.DataTableSpec;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortType;

/**
 * KNIME builds configure and execute from createColumnRearranger; here subclasses write both.
 */
public abstract class SimpleStreamableFunctionNodeModel extends NodeModel {

    /** The two indices name the data input and output that KNIME streams; the stand-in does not stream. */
    protected SimpleStreamableFunctionNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes,
            final int streamableInPortIdx, final int streamableOutPortIdx) {
        super(inPortTypes, outPortTypes);
    }

    protected abstract ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException;

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) {
    }

    @Override
    protected void reset() {
    }

}
