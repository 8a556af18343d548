/* Stand-in for KNIME Analytics Platform's CanceledExecutionException, thrown when a user cancels a node. */
package org.knime.core.node;

public class CanceledExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

}
