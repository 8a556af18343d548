/* Stand-in for KNIME Analytics Platform's NodeCreationConfiguration: holds the URL of a file a node was created from. */
package org.knime.core.node.context;

import java.net.URL;
import java.util.Optional;

public class NodeCreationConfiguration {

    /** The URL of the file dropped to create the node. */
    public static final class URLConfiguration {

        private final URL url;

        URLConfiguration(final URL url) {
            this.url = url;
        }

        public URL getUrl() {
            return url;
        }

    }

    private final URLConfiguration urlConfig;

    /** @param url the dropped file's URL, or null for a node created without one */
    public NodeCreationConfiguration(final URL url) {
        urlConfig = url == null ? null : new URLConfiguration(url);
    }

    public Optional<URLConfiguration> getURLConfig() {
        return Optional.ofNullable(urlConfig);
    }

}
