/* Stand-in for KNIME Analytics Platform's ExecutionMonitor: what a node reports its progress to. */
package org.knime.core.node;

import java.util.function.Supplier;

public class ExecutionMonitor {

    /** KNIME shows the progress and its message; the stand-in has nowhere to show them. */
    public void setProgress(final double fraction, final Supplier<String> messageSupplier) {
    }

    /** A monitor for a part of the work. */
    public ExecutionMonitor createSubProgress(final double fraction) {
        return new ExecutionMonitor();
    }

}
