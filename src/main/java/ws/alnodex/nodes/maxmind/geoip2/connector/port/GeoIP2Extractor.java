/*
 * Runs one GeoIP2 lookup per call for an IP address and returns the response; closing the
 * extractor releases whatever it holds.
 */
package ws.alnodex.nodes.maxmind.geoip2.connector.port;

import com.maxmind.geoip2.exception.GeoIp2Exception;
import com.maxmind.geoip2.model.AbstractResponse;

import java.io.IOException;
import java.net.InetAddress;

public interface GeoIP2Extractor extends AutoCloseable {

	AbstractResponse execute(InetAddress ipAddress) throws IOException, GeoIp2Exception;

}
