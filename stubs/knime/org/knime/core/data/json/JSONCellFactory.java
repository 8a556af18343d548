/* Stand-in for KNIME Analytics Platform's JSONCellFactory: parses the text with Jackson (which geoip2 brings) and keeps it as a cell. */
package org.knime.core.data.json;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.knime.core.data.DataCell;

public final class JSONCellFactory {

    private JSONCellFactory() {
    }

    /** @throws IOException if the text is not JSON */
    public static DataCell create(final String json, final boolean allowComments) throws IOException {
        final ObjectMapper mapper = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, allowComments);
        return new JSONCell(mapper.writeValueAsString(mapper.readTree(json)));
    }

}
