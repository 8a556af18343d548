/*
 * Maps an autonomous-system lookup result to three KNIME cells: network, AS number and AS
 * organization. getSpec and map list them in the same order, and ResponseMappers registers one
 * instance for the ASN type.
 */
package ws.alnodex.nodes.maxmind.geoip2.extractor.mapper;

import static ws.alnodex.nodes.helper.AlnodexKnimeHelper.createLongCell;
import static ws.alnodex.nodes.helper.AlnodexKnimeHelper.createStringCell;
import static ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType.ASN;

import com.maxmind.geoip2.model.AbstractResponse;
import com.maxmind.geoip2.model.AsnResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;

import ws.alnodex.nodes.maxmind.geoip2.connector.port.ResponseType;

final class AsnResponseMapper implements ResponseMapper {

    @Override
    public ResponseType getType() {
        return ASN;
    }

    @Override
    public List<? extends DataColumnSpec> getSpec() {
        List<DataColumnSpec> spec = new ArrayList<>();
        spec.add(new DataColumnSpecCreator("Network", StringCell.TYPE).createSpec());
        spec.add(new DataColumnSpecCreator("Autonomous System Number", LongCell.TYPE).createSpec());
        spec.add(new DataColumnSpecCreator("Autonomous System Organization", StringCell.TYPE).createSpec());
        return Collections.unmodifiableList(spec);
    }

    @Override
    public List<? extends DataCell> map(AbstractResponse response) {
        AsnResponse asnResponse = (AsnResponse) response;
        List<DataCell> cells = new ArrayList<>();
        cells.add(createStringCell(asnResponse.getNetwork().toString()));
        cells.add(createLongCell(asnResponse.getAutonomousSystemNumber()));
        cells.add(createStringCell(asnResponse.getAutonomousSystemOrganization()));
        return Collections.unmodifiableList(cells);
    }

}
