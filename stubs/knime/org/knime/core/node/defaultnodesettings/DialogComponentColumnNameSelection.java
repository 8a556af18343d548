/* Stand-in for KNIME Analytics Platform's DialogComponentColumnNameSelection: a drop-down list of the input table's columns of a compatible type. */
package org.knime.core.node.defaultnodesettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataValue;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

public final class DialogComponentColumnNameSelection extends DialogComponentStringSelection {

    private final int specIndex;

    private final List<Class<? extends DataValue>> valueClasses;

    @SafeVarargs
    public DialogComponentColumnNameSelection(final SettingsModelString model, final String label,
            final int specIndex, final Class<? extends DataValue>... valueClasses) {
        super(model, label);
        this.specIndex = specIndex;
        this.valueClasses = Arrays.asList(valueClasses);
    }

    @Override
    protected void loadSpecs(final PortObjectSpec[] specs) throws NotConfigurableException {
        final DataTableSpec spec = (DataTableSpec) specs[specIndex];
        if (spec == null) {
            throw new NotConfigurableException("No input table at port " + specIndex + ".");
        }
        final List<String> columns = new ArrayList<>();
        for (DataColumnSpec column : spec) {
            if (valueClasses.stream().anyMatch(column.getType()::isCompatible)) {
                columns.add(column.getName());
            }
        }
        if (columns.isEmpty()) {
            throw new NotConfigurableException("No column in the input table is compatible with " + valueClasses + ".");
        }
        replaceListItems(columns, null);
    }

}
