/*
 * Lists the GeoIP2 response kinds, each with a display label that toString returns and getByLabel
 * maps back to the constant.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.port;

import java.util.Arrays;
import java.util.Objects;

public enum ResponseType {

	ASN("ASN"), CITY("City"), COUNTRY("Country"), INSIGHTS("Insights");

	private final String label;

	ResponseType(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Matching is exact and case-sensitive: "City" gives CITY, "city" throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static ResponseType getByLabel(String label) {
		Objects.requireNonNull(label);
		return Arrays.stream(ResponseType.values()).filter(t -> t.label.equals(label)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No ResponseType '" + label + "'"));
	}

}
