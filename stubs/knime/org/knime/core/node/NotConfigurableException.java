/* Stand-in for KNIME Analytics Platform's NotConfigurableException. */
package org.knime.core.node;

public class NotConfigurableException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotConfigurableException(final String message) {
        super(message);
    }

    public NotConfigurableException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
