/* Stand-in for KNIME Analytics Platform's JSONCell: a cell holding a JSON document, created by JSONCellFactory. */
package org.knime.core.data.json;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

public final class JSONCell extends DataCell {

    public static final DataType TYPE = DataType.getType(JSONCell.class);

    private final String json;

    JSONCell(final String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }

}
