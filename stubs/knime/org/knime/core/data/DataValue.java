/* Stand-in for KNIME Analytics Platform's DataValue: the kind of value a cell offers. */
package org.knime.core.data;

public interface DataValue {
}
