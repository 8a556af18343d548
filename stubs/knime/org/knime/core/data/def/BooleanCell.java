/* Stand-in for KNIME Analytics Platform's BooleanCell: a cell holding true or false, created by its factory. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

public final class BooleanCell extends DataCell {

    public static final DataType TYPE = DataType.getType(BooleanCell.class);

    private static final BooleanCell TRUE = new BooleanCell(true);

    private static final BooleanCell FALSE = new BooleanCell(false);

    /** Creates boolean cells. */
    public static final class BooleanCellFactory {

        private BooleanCellFactory() {
        }

        public static DataCell create(final boolean value) {
            return value ? TRUE : FALSE;
        }

    }

    private final boolean value;

    private BooleanCell(final boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
