/* Stand-in for KNIME Analytics Platform's StringValue: a cell that offers a string. */
package org.knime.core.data;

public interface StringValue extends DataValue {

    String getStringValue();

}
