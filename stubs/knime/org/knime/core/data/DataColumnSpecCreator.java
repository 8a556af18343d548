/* Stand-in for KNIME Analytics Platform's DataColumnSpecCreator: builds a column spec, also from another one. */
package org.knime.core.data;

public final class DataColumnSpecCreator {

    private String name;

    private final DataType type;

    public DataColumnSpecCreator(final String name, final DataType type) {
        this.name = name;
        this.type = type;
    }

    public DataColumnSpecCreator(final DataColumnSpec spec) {
        this(spec.getName(), spec.getType());
    }

    public void setName(final String name) {
        this.name = name;
    }

    public DataColumnSpec createSpec() {
        return new DataColumnSpec(name, type);
    }

}
