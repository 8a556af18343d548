package ws.alnodex.nodes;

/**
 * String checks shared by the node settings.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * A value of only spaces is not empty here.
     */
    public static boolean nullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }

}
