/*
 * A registry that returns the shared mapper for a response type. MAPPERS holds one instance for
 * each of COUNTRY, CITY, ASN and INSIGHTS, and get scans the list in order, returning the first
 * mapper whose type matches.
 */
package ws.alnodex.nodes.maxmind.geoip2.extractor.mapper;

import static java.util.Arrays.asList;
import static ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType.CITY;
import static ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType.COUNTRY;
import static ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType.INSIGHTS;

import java.util.List;
import java.util.Objects;

import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;

public final class ResponseMappers {

    private ResponseMappers() {
    }

    private static final List<? extends ResponseMapper> MAPPERS = asList(
        new AbstractCountryResponseMapper(COUNTRY),
        new AbstractCountryResponseMapper(CITY),
        new AsnResponseMapper(),
        new AbstractCountryResponseMapper(INSIGHTS)
    );

    public static ResponseMapper get(ResponseType type) {
        // A null type fails here with NullPointerException, and a type with no registered mapper
        // fails with IllegalArgumentException.
        Objects.requireNonNull(type, "type must not be null");
        return MAPPERS.stream().filter(m -> m.getType().equals(type)).findFirst().orElseThrow(() -> new IllegalArgumentException("No mapper for type " + type));
    }

}
