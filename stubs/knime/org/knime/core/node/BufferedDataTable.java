/* Stand-in for KNIME Analytics Platform's BufferedDataTable: a table spec and its rows, held in memory. */
package org.knime.core.node;

import java.util.Iterator;
import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

public final class BufferedDataTable implements PortObject, Iterable<DataRow> {

    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(BufferedDataTable.class);

    private final DataTableSpec spec;

    private final List<DataRow> rows;

    /**
     * Public here; in KNIME such tables are created through the ExecutionContext, not a
     * constructor.
     */
    public BufferedDataTable(final DataTableSpec spec, final List<DataRow> rows) {
        this.spec = spec;
        this.rows = List.copyOf(rows);
    }

    public DataTableSpec getDataTableSpec() {
        return spec;
    }

    @Override
    public DataTableSpec getSpec() {
        return spec;
    }

    @Override
    public String getSummary() {
        return "Rows: " + rows.size() + ", Columns: " + spec.getNumColumns();
    }

    @Override
    public Iterator<DataRow> iterator() {
        return rows.iterator();
    }

}
