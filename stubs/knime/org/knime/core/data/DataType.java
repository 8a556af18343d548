/* Stand-in for KNIME Analytics Platform's DataType: the cell class of a column and the values it offers. */
package org.knime.core.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataType {

    private static final Map<Class<? extends DataCell>, DataType> TYPES = new ConcurrentHashMap<>();

    private static final DataCell MISSING_CELL = new DataCell() {
        @Override
        public boolean isMissing() {
            return true;
        }

        @Override
        public String toString() {
            return "?";
        }
    };

    private final Class<? extends DataCell> cellClass;

    private DataType(final Class<? extends DataCell> cellClass) {
        this.cellClass = cellClass;
    }

    public static DataType getType(final Class<? extends DataCell> cellClass) {
        return TYPES.computeIfAbsent(cellClass, DataType::new);
    }

    public static DataCell getMissingCell() {
        return MISSING_CELL;
    }

    public boolean isCompatible(final Class<? extends DataValue> valueClass) {
        return valueClass.isAssignableFrom(cellClass);
    }

    @Override
    public String toString() {
        return cellClass.getSimpleName().replace("Cell", "");
    }

}
