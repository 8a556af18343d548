/*
 * Turns a country, city or insights lookup result into one row of KNIME cells, and also supplies
 * the column definitions for that row. getSpec and map walk the same fixed order of blocks:
 * continent, country, registered and represented country, city and postal, network traits,
 * anonymity traits, then remaining queries. Both methods include or skip each optional block using
 * the same checks on the configured response type. The two methods must be changed together,
 * because a column added to one but not the other shifts every later cell under the wrong header.
 * Four-column country blocks come from shared helpers, so the same layout is reused for every
 * country record.
 */
package ws.alnodex.nodes.maxmind.geoip2.extractor.mapper;

import static ws.alnodex.nodes.helper.AlnodexKnimeHelper.createDoubleCell;
import static ws.alnodex.nodes.helper.AlnodexKnimeHelper.createIntCell;
import static ws.alnodex.nodes.helper.AlnodexKnimeHelper.createLongCell;
import static ws.alnodex.nodes.helper.AlnodexKnimeHelper.createStringCell;
import static ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType.CITY;
import static ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType.COUNTRY;
import static ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType.INSIGHTS;

import com.maxmind.geoip2.model.AbstractCityResponse;
import com.maxmind.geoip2.model.AbstractCountryResponse;
import com.maxmind.geoip2.model.AbstractResponse;
import com.maxmind.geoip2.record.City;
import com.maxmind.geoip2.record.Continent;
import com.maxmind.geoip2.record.Country;
import com.maxmind.geoip2.record.Location;
import com.maxmind.geoip2.record.Postal;
import com.maxmind.geoip2.record.RepresentedCountry;
import com.maxmind.geoip2.record.Traits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataType;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;

import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;

/**
 * Maps a {@link AbstractCountryResponse} from {@code geoip2} to a list of {@link DataCell KNIME DataCells}. Locales
 * are not rendered.
 */
class AbstractCountryResponseMapper implements ResponseMapper {

    /**
     * Only these types have responses that extend the country response; ASN answers have a
     * different shape and are handled by a separate mapper.
     */
    private static final EnumSet<ResponseType> SUPPORTED_TYPES = EnumSet.of(COUNTRY, CITY, INSIGHTS);

    /**
     * Fixed at construction; it decides which optional column blocks both getSpec and map include.
     */
    private final ResponseType type;

    /**
     * Any type outside SUPPORTED_TYPES, such as ASN, is rejected with IllegalArgumentException, so
     * the casts in map can rely on a country-shaped response. A null type also lands here, because
     * EnumSet.contains returns false for null.
     */
    AbstractCountryResponseMapper(ResponseType type) {
        if (!SUPPORTED_TYPES.contains(type)) {
            throw new IllegalArgumentException("This class only supports " + SUPPORTED_TYPES + ", not " + type);
        }
        this.type = type;
    }

    @Override
    public ResponseType getType() {
        return type;
    }

    @Override
    public List<? extends DataColumnSpec> getSpec() {
        List<DataColumnSpec> spec = new ArrayList<>();
        spec.add(new DataColumnSpecCreator("Continent Name", StringCell.TYPE).createSpec());
        spec.add(new DataColumnSpecCreator("Continent Code", StringCell.TYPE).createSpec());
        spec.add(new DataColumnSpecCreator("Continent GeoNames ID", LongCell.TYPE).createSpec());
        spec.addAll(createCountrySpec("Country "));
        // Country confidence sits directly after the country's four columns rather than at the
        // end, so map must add its cell at the same point.
        if (type == ResponseType.INSIGHTS) {
            spec.add(new DataColumnSpecCreator("Country Confidence", IntCell.TYPE).createSpec());
        }
        // Registered and represented countries reuse the four-column layout under their own
        // prefixes, for example "Registered Country ISO Code".
        spec.addAll(createCountrySpec("Registered Country "));
        spec.addAll(createCountrySpec("Represented Country "));
        spec.add(new DataColumnSpecCreator("Represented Country Type", StringCell.TYPE).createSpec());
        // The city, location and postal block appears only for CITY and INSIGHTS, the types whose
        // responses carry these records.
        if (type == ResponseType.CITY || type == ResponseType.INSIGHTS) {
            spec.add(new DataColumnSpecCreator("City Name", StringCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("City GeoNames ID", LongCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("City Confidence", IntCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("City Accuracy Radius", IntCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("City Average Income", IntCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("City Coordinates", GeoCoordinateCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("City Metro Code", IntCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("City Population Density", IntCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("City Time Zone", StringCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("Postal Code", StringCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("Postal Confidence", IntCell.TYPE).createSpec());
        }
        // Network is present for every type and always follows the optional city block.
        spec.add(new DataColumnSpecCreator("Network", StringCell.TYPE).createSpec());
        if (type == ResponseType.CITY || type == ResponseType.INSIGHTS) {
            spec.add(new DataColumnSpecCreator("Autonomous System Number", LongCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("Autonomous System Organization", StringCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("Domain", StringCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("ISP", StringCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("Organization", StringCell.TYPE).createSpec());
        }
        if (type == ResponseType.INSIGHTS) {
            spec.add(new DataColumnSpecCreator("Is Anonymous", BooleanCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("Is Anonymous VPN", BooleanCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("Is Hosting Provider", BooleanCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("Is Public Proxy", BooleanCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("Is Tor Exit Node", BooleanCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("Static IP Score", DoubleCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("User Count", IntCell.TYPE).createSpec());
            spec.add(new DataColumnSpecCreator("User Type", StringCell.TYPE).createSpec());
        }
        // Always the last column for every type; map adds its cell last as well.
        spec.add(new DataColumnSpecCreator("MaxMind Queries Remaining", IntCell.TYPE).createSpec());
        return Collections.unmodifiableList(spec);
    }

    /**
     * Builds the four columns of one country record (name, ISO code, GeoNames ID, EU flag) under
     * the given prefix. mapCountry must emit its cells in this same order.
     */
    private static List<? extends DataColumnSpec> createCountrySpec(String prefix) {
        List<DataColumnSpec> spec = new ArrayList<>();
        spec.add(new DataColumnSpecCreator(prefix + "Name", StringCell.TYPE).createSpec());
        spec.add(new DataColumnSpecCreator(prefix + "ISO Code", StringCell.TYPE).createSpec());
        spec.add(new DataColumnSpecCreator(prefix + "GeoNames ID", LongCell.TYPE).createSpec());
        spec.add(new DataColumnSpecCreator(prefix + "is in EU", BooleanCell.TYPE).createSpec());
        return spec;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public List<? extends DataCell> map(AbstractResponse response) {
        AbstractCountryResponse countryResponse = (AbstractCountryResponse) response;
        List<DataCell> cells = new ArrayList<>();
        Continent continent = countryResponse.getContinent();
        cells.add(createStringCell(continent.getName()));
        cells.add(createStringCell(continent.getCode()));
        cells.add(createLongCell(continent.getGeoNameId()));
        cells.addAll(mapCountry(countryResponse.getCountry()));
        if (type == ResponseType.INSIGHTS) {
            cells.add(createIntCell(countryResponse.getCountry().getConfidence()));
        }
        cells.addAll(mapCountry(countryResponse.getRegisteredCountry()));
        RepresentedCountry representedCountry = countryResponse.getRepresentedCountry();
        cells.addAll(mapCountry(representedCountry));
        // The represented country's type goes right after its four columns, matching "Represented
        // Country Type" in the spec.
        cells.add(createStringCell(representedCountry.getType()));
        if (type == ResponseType.CITY || type == ResponseType.INSIGHTS) {
            // The constructor limits the type to country-shaped responses, and only these two
            // types have responses carrying city, location and postal records.
            AbstractCityResponse cityResponse = (AbstractCityResponse) countryResponse;
            City city = cityResponse.getCity();
            cells.add(createStringCell(city.getName()));
            cells.add(createLongCell(city.getGeoNameId()));
            cells.add(createIntCell(city.getConfidence()));
            Location location = cityResponse.getLocation();
            cells.add(createIntCell(location.getAccuracyRadius()));
            cells.add(createIntCell(location.getAverageIncome()));
            Double lat = location.getLatitude();
            Double lng = location.getLongitude();
            // A single coordinate cell needs both values. If either latitude or longitude is
            // absent, the whole cell is missing; for example, a latitude of 52.5 with no longitude
            // gives a missing cell, not a partial point.
            cells.add((lat != null && lng != null) ? new GeoCoordinateCell(lat, lng) : DataType.getMissingCell());
            cells.add(createIntCell(location.getMetroCode()));
            cells.add(createIntCell(location.getPopulationDensity()));
            cells.add(createStringCell(location.getTimeZone()));
            Postal postal = cityResponse.getPostal();
            cells.add(createStringCell(postal.getCode()));
            cells.add(createIntCell(postal.getConfidence()));
        }
        Traits traits = countryResponse.getTraits();
        // The network record is written as text via toString to fit its string column.
        cells.add(createStringCell(traits.getNetwork().toString()));
        if (type == ResponseType.CITY || type == ResponseType.INSIGHTS) {
            cells.add(createLongCell(traits.getAutonomousSystemNumber()));
            cells.add(createStringCell(traits.getAutonomousSystemOrganization()));
            cells.add(createStringCell(traits.getDomain()));
            cells.add(createStringCell(traits.getIsp()));
            cells.add(createStringCell(traits.getOrganization()));
        }
        if (type == ResponseType.INSIGHTS) {
            // These flags are passed straight to BooleanCellFactory rather than through the helper
            // functions used for the other fields.
            cells.add(BooleanCell.BooleanCellFactory.create(traits.isAnonymous()));
            cells.add(BooleanCell.BooleanCellFactory.create(traits.isAnonymousVpn()));
            cells.add(BooleanCell.BooleanCellFactory.create(traits.isHostingProvider()));
            cells.add(BooleanCell.BooleanCellFactory.create(traits.isPublicProxy()));
            cells.add(BooleanCell.BooleanCellFactory.create(traits.isTorExitNode()));
            cells.add(createDoubleCell(traits.getStaticIpScore()));
            cells.add(createIntCell(traits.getUserCount()));
            cells.add(createStringCell(traits.getUserType()));
        }
        // The final cell, matching the last column that getSpec declares for every type.
        cells.add(createIntCell(countryResponse.getMaxMind().getQueriesRemaining()));
        return Collections.unmodifiableList(cells);
    }

    /**
     * Emits the four cells for one country in the createCountrySpec order. A RepresentedCountry is
     * accepted here because it is a Country subtype.
     */
    private static List<? extends DataCell> mapCountry(Country country) {
        List<DataCell> cells = new ArrayList<>();
        cells.add(createStringCell(country.getName()));
        cells.add(createStringCell(country.getIsoCode()));
        cells.add(createLongCell(country.getGeoNameId()));
        cells.add(BooleanCell.BooleanCellFactory.create(country.isInEuropeanUnion()));
        return cells;
    }

}
