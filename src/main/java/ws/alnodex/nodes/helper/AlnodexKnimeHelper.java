package ws.alnodex.nodes.helper;

import java.io.File;
import java.net.URI;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;

/**
 * Conversions between plain Java values and KNIME types; a null value gives a missing cell.
 */
public final class AlnodexKnimeHelper {

    private AlnodexKnimeHelper() {
    }

    /**
     * A "file:" URL, absolute or relative, or a plain path.
     */
    public static File getFileFromUrlOrPath(final String urlOrPath) {
        // Only a leading "file:" marks a URL; null input throws NullPointerException here.
        if (!urlOrPath.startsWith("file:")) {
            return new File(urlOrPath);
        }
        // a relative "file:" URL is opaque, which File(URI) refuses
        final URI uri = URI.create(urlOrPath);
        // "file:stubs/x.mmdb" is opaque and gives the relative path stubs/x.mmdb;
        // "file:/data/x.mmdb" is hierarchical and gives the absolute file. URI.create throws
        // IllegalArgumentException for an invalid URI, e.g. one with a space.
        return uri.isOpaque() ? new File(uri.getSchemeSpecificPart()) : new File(uri);
    }

    public static DataCell createStringCell(final String value) {
        return value == null ? DataType.getMissingCell() : new StringCell(value);
    }

    public static DataCell createLongCell(final Long value) {
        return value == null ? DataType.getMissingCell() : new LongCell(value);
    }

    public static DataCell createIntCell(final Integer value) {
        return value == null ? DataType.getMissingCell() : new IntCell(value);
    }

    public static DataCell createDoubleCell(final Double value) {
        return value == null ? DataType.getMissingCell() : new DoubleCell(value);
    }

}
