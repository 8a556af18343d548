package ws.alnodex.nodes.extraction.location;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell holding a point on the earth: latitude and longitude in degrees.
 */
public final class GeoCoordinateCell extends DataCell {

    public static final DataType TYPE = DataType.getType(GeoCoordinateCell.class);

    private final double latitude;

    private final double longitude;

    /**
     * Both values are kept as given, without a range check; toString gives e.g. "39.8, -89.6".
     */
    public GeoCoordinateCell(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }

}
