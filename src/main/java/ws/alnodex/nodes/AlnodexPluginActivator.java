package ws.alnodex.nodes;

/**
 * Stands in for the vendor's licence validation, which cannot be had here. No licence is installed
 * and none can be, so every check is refused; nothing passes it.
 */
public final class AlnodexPluginActivator {

    private AlnodexPluginActivator() {
    }

    /**
     * Called first in every node's execute.
     *
     * @throws IllegalStateException always, as no valid licence is installed
     */
    public static void checkLicense() {
        // Every node's execute therefore ends in this exception before doing any work.
        throw new IllegalStateException("No valid licence for the alnodex MaxMind nodes is installed.");
    }

}
