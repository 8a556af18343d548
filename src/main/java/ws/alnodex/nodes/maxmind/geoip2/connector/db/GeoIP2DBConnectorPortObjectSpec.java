/*
 * Describes a connector to a local MaxMind .mmdb database by its path alone and opens the file
 * only on demand. Summary and supported-type queries open a reader, read the database type from
 * the metadata and close the reader again. createExtractor instead opens a reader that stays open
 * until the returned extractor is closed, so callers must close it. The path is persisted under
 * the same key the node settings use.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.db;

import com.maxmind.db.CHMCache;
import com.maxmind.db.Metadata;
import com.maxmind.geoip2.DatabaseReader;
import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.AbstractResponse;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;

import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.AbstractGeoIP2ConnectorPortObjectSpec;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.GeoIP2Extractor;
import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;

public final class GeoIP2DBConnectorPortObjectSpec extends AbstractGeoIP2ConnectorPortObjectSpec {

    /**
     * The empty subclass binds the generic simple-spec serializer to this spec type.
     */
    public static final class Serializer extends
            AbstractSimplePortObjectSpec.AbstractSimplePortObjectSpecSerializer<GeoIP2DBConnectorPortObjectSpec> {
    }

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GeoIP2DBConnectorPortObjectSpec.class);
    private String database;

    /**
     * Needed when a saved spec is read back; the path stays null until load fills it.
     */
    public GeoIP2DBConnectorPortObjectSpec() {
        super();
    }

    public GeoIP2DBConnectorPortObjectSpec(final String database) {
        super();
        this.database = database;
    }

    GeoIP2DBConnectorPortObjectSpec(final GeoIP2DBConnectorNodeSettings nodeSettings) {
        this(nodeSettings.getSettingDatabaseFile().getStringValue());
    }

    @Override
    protected void save(final ModelContentWO model) {
        model.addString(GeoIP2DBConnectorNodeSettings.KEY_DATABASE_FILE, database);
    }

    @Override
    protected void load(final ModelContentRO model) throws InvalidSettingsException {
        database = model.getString(GeoIP2DBConnectorNodeSettings.KEY_DATABASE_FILE);
    }

    @Override
    protected String getSummary() {
        // Opens the database to list its types. An unreadable file or an unsupported type
        // therefore yields that exception's message as the summary instead of a failure.
        try {
            Set<? extends ResponseType> supportedTypes = getSupportedResponseTypes();
            return "File: " + database + ", supported types: " + supportedTypes;
        } catch (InvalidSettingsException | IllegalStateException e) {
            return e.getMessage();
        }
    }

    @Override
    public Set<? extends ResponseType> getSupportedResponseTypes() throws InvalidSettingsException {
        // try-with-resources closes the reader once the metadata is read, even when
        // getDatabaseType throws.
        try (final DatabaseReader databaseReader = getDatabaseReader()) {
            return getDatabaseType(databaseReader.getMetadata());
        } catch (IOException e) {
            throw new InvalidSettingsException(
                    "Could not determine database type; file " + database + " cannot be read.", e);
        }
    }

    @Override
    public GeoIP2Extractor createExtractor(final ResponseType type) throws Exception {
        // Opened once and shared by every execute call of this extractor; an IOException here
        // reaches the caller before any extractor exists.
        final DatabaseReader provider = getDatabaseReader();
        return new GeoIP2Extractor() {

            @Override
            public AbstractResponse execute(final InetAddress ipAddress) throws IOException, GeoIp2Exception {
                // The response type is fixed at creation; a type outside ASN, CITY and COUNTRY
                // fails only when execute is called, not when the extractor is created.
                switch (type) {
                    case ASN:
                        return provider.asn(ipAddress);
                    case CITY:
                        return provider.city(ipAddress);
                    case COUNTRY:
                        return provider.country(ipAddress);
                    default:
                        throw new IllegalStateException("Unsupported result type: " + type);
                }
            }

            @Override
            public void close() throws Exception {
                provider.close();
            }
        };
    }

    private DatabaseReader getDatabaseReader() throws IOException {
        final File dbFile = AlnodexKnimeHelper.getFileFromUrlOrPath(database);
        LOGGER.debugWithFormat("Creating DatabaseReader for %s", dbFile);
        // CHMCache keeps decoded records in memory, so repeated lookups through the same reader
        // avoid decoding them again.
        return new DatabaseReader.Builder(dbFile).withCache(new CHMCache()).build();
    }

    private static Set<? extends ResponseType> getDatabaseType(final Metadata metadata) {
        String databaseType = metadata.getDatabaseType();
        final Set<ResponseType> types = new LinkedHashSet<>();
        // Matching is by substring of the metadata type: a type containing "City" yields [CITY,
        // COUNTRY], and "GeoLite2-Country" yields [COUNTRY]. The LinkedHashSet drops the duplicate
        // COUNTRY if both words occur and keeps insertion order.
        if (databaseType.contains("GeoLite2-ASN")) {
            types.add(ResponseType.ASN);
        }
        if (databaseType.contains("City")) {
            types.addAll(Arrays.asList(ResponseType.CITY, ResponseType.COUNTRY));
        }
        if (databaseType.contains("Country")) {
            types.add(ResponseType.COUNTRY);
        }
        // A type matching none of the rules fails with IllegalStateException; getSummary shows its
        // message.
        if (types.isEmpty()) {
            throw new IllegalStateException("Unsupported database type: " + databaseType);
        }
        return Collections.unmodifiableSet(types);
    }

}
