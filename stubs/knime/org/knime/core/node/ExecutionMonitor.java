/* Stand-in for KNIME Analytics Platform's ExecutionMonitor: keeps the progress a node reports. */
package org.knime.core.node;

import java.util.function.Supplier;

public class ExecutionMonitor {

    private double progress;

    private String message;

    public void setProgress(final double fraction, final Supplier<String> messageSupplier) {
        progress = fraction;
        message = messageSupplier.get();
    }

    /** A monitor for a part of the work; here it reports on its own. */
    public ExecutionMonitor createSubProgress(final double fraction) {
        return new ExecutionMonitor();
    }

    public double getProgress() {
        return progress;
    }

    public String getMessage() {
        return message;
    }

}
