/*
 * Contract for turning one lookup response of a single type into KNIME column definitions and a
 * matching row of cells.
 */
package ws.alnodex.nodes.maxmind.geoip2.extractor.mapper;

import com.maxmind.geoip2.model.AbstractResponse;

import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;

import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;

public interface ResponseMapper {

    ResponseType getType();

    List<? extends DataColumnSpec> getSpec();

    List<? extends DataCell> map(AbstractResponse response);

}
