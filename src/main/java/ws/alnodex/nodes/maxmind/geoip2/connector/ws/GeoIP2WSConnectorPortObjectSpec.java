/*
 * Port object spec that carries web-service credentials copied from the node settings and turns
 * them into extractors backed by a MaxMind WebServiceClient. The credentials are saved and loaded
 * under the same keys the node settings use. The no-argument constructor serves deserialization,
 * after which load fills the fields. Each createExtractor call builds its own client, which the
 * returned extractor uses for every lookup and closes in close.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.ws;

import com.maxmind.geoip2.WebServiceClient;
import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.AbstractResponse;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;

import ws.alnodex.nodes.maxmind.geoip2.connector.port.AbstractGeoIP2ConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2Extractor;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;

public final class GeoIP2WSConnectorPortObjectSpec extends AbstractGeoIP2ConnectorPortObjectSpec {

	/**
	 * Custom serializer which is necessary to provide our own parameter-less default constructor.
	 */
	public static final class Serializer
			extends AbstractSimplePortObjectSpec.AbstractSimplePortObjectSpecSerializer<GeoIP2WSConnectorPortObjectSpec> {
	}

	private String accountId;

	private String licenseKey;

	public GeoIP2WSConnectorPortObjectSpec() {
		// for deserialization
	}

	GeoIP2WSConnectorPortObjectSpec(GeoIP2WSConnectorNodeSettings nodeSettings) {
		this.accountId = nodeSettings.getSettingAccountID().getStringValue();
		this.licenseKey = nodeSettings.getSettingLicenseKey().getStringValue();
	}

	@Override
	protected void save(ModelContentWO model) {
		model.addString(GeoIP2WSConnectorNodeSettings.KEY_ACCOUNT_ID, accountId);
		model.addString(GeoIP2WSConnectorNodeSettings.KEY_LICENSE_KEY, licenseKey);
	}

	@Override
	protected void load(ModelContentRO model) throws InvalidSettingsException {
		accountId = model.getString(GeoIP2WSConnectorNodeSettings.KEY_ACCOUNT_ID);
		licenseKey = model.getString(GeoIP2WSConnectorNodeSettings.KEY_LICENSE_KEY);
	}

	@Override
	protected String getSummary() {
		// Only the account ID appears in the summary; the license key is left out.
		return "Account ID: " + accountId;
	}

	@Override
	public Set<? extends ResponseType> getSupportedResponseTypes() {
		// The LinkedHashSet keeps Country, City, Insights in that order; ASN is not offered by
		// this connector.
		return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(ResponseType.COUNTRY, ResponseType.CITY,
				ResponseType.INSIGHTS)));
	}

	@Override
	public GeoIP2Extractor createExtractor(ResponseType type) throws Exception {
		// The client is built once here rather than per lookup, so the caller should close the
		// extractor when finished.
		WebServiceClient webserviceClient = getWebserviceClient();
		return new GeoIP2Extractor() {

			@Override
			public AbstractResponse execute(InetAddress ipAddress) throws IOException, GeoIp2Exception {
				// The switch chooses the web-service call at lookup time, so a type outside the
				// three supported ones, such as ASN, is rejected only here, with an
				// IllegalArgumentException.
				switch (type) {
					case COUNTRY:
						return webserviceClient.country(ipAddress);
					case CITY:
						return webserviceClient.city(ipAddress);
					case INSIGHTS:
						return webserviceClient.insights(ipAddress);
					default:
						throw new IllegalArgumentException();
				}
			}

			@Override
			public void close() throws Exception {
				webserviceClient.close();
			}

		};
	}

	private WebServiceClient getWebserviceClient() {
		// Integer.parseInt relies on accountId having passed the settings validation; a
		// non-numeric value throws NumberFormatException.
		return new WebServiceClient.Builder(Integer.parseInt(accountId), licenseKey).build();
	}

}
