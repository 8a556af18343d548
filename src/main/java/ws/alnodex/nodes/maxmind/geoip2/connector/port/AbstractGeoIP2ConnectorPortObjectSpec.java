/*
 * Base spec for a GeoIP2 connector: it supplies a summary, the response types it supports, and an
 * extractor that performs lookups for one chosen type.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.port;

import java.util.Set;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;

public abstract class AbstractGeoIP2ConnectorPortObjectSpec extends AbstractSimplePortObjectSpec {

	protected abstract String getSummary();

	public abstract Set<? extends ResponseType> getSupportedResponseTypes() throws InvalidSettingsException;

	public abstract GeoIP2Extractor createExtractor(ResponseType responseType) throws Exception;

}
