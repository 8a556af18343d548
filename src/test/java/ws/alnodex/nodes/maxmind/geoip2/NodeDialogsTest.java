package ws.alnodex.nodes.maxmind.geoip2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.CITY_DB;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.ipTable;
import static ws.alnodex.nodes.maxmind.geoip2.TestNodes.settings;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.Node;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.nodes.maxmind.geoip2.connector.db.GeoIP2DBConnectorNodeFactory;
import ws.alnodex.nodes.maxmind.geoip2.connector.downloader.GeoIP2DBDownloaderNodeFactory;
import ws.alnodex.nodes.maxmind.geoip2.extractor.GeoIP2ExtractorNodeFactory;

/**
 * The node dialogs as a user opens, fills in and closes them with OK.
 */
class NodeDialogsTest {

    /**
     * Depth-first in component order, and a matching component is not searched inside. The indexes
     * the tests use, such as get(0) and get(1), rest on this order, so a change to a dialog's
     * layout changes which field is which.
     */
    private static <T extends Component> List<T> find(final Container container, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            } else if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    private static List<String> items(final JComboBox<?> comboBox) {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            // The cast fails unless every item is a String.
            items.add((String) comboBox.getItemAt(i));
        }
        return items;
    }

    @Test
    void extractorDialogOffersTheConnectorsTypesAndRefusesToOpenWithoutOne() throws Exception {
        final Node connector = new Node(new GeoIP2DBConnectorNodeFactory());
        connector.loadSettings(settings("databaseFile", CITY_DB));
        final PortObjectSpec connectorSpec = connector.configure()[0];
        final DataTableSpec tableSpec = ipTable().getSpec();
        final Node node = new Node(new GeoIP2ExtractorNodeFactory());

        // Without a connector spec the dialog cannot be opened at all.
        final NotConfigurableException e =
                assertThrows(NotConfigurableException.class, () -> node.openDialog(null, tableSpec));
        assertTrue(e.getMessage().startsWith("Please connect the upper “MaxMind Connector” port"), e.getMessage());

        final NodeDialogPane dialog = node.openDialog(connectorSpec, tableSpec);
        final List<JComboBox> comboBoxes = find(dialog.getPanel(), JComboBox.class);
        // Lists the input table's columns; the table here has only "IP".
        assertEquals(List.of("IP"), items(comboBoxes.get(0)));
        // Only the types the City database supports are offered: no ASN and no Insights.
        assertEquals(List.of("City", "Country"), items(comboBoxes.get(1)));
        comboBoxes.get(1).setSelectedItem("Country");
        find(dialog.getPanel(), JTextField.class).get(0).setText("geo_");
        node.applyDialog(dialog);
        assertEquals("IP", node.getSettings().getString("inputColumnName"));
        assertEquals("geo_", node.getSettings().getString("ouputColumnPrefix"));
        assertEquals("Country", node.getSettings().getString("responseType"));

        // opened again, the dialog shows the saved type
        assertEquals("Country", find(node.openDialog(connectorSpec, tableSpec).getPanel(), JComboBox.class).get(1)
                .getSelectedItem());
    }

    @Test
    void dbConnectorDialogRefusesAnEmptyOrMissingPath() throws Exception {
        final Node node = new Node(new GeoIP2DBConnectorNodeFactory());
        final NodeDialogPane dialog = node.openDialog();
        final JTextField path = find(dialog.getPanel(), JTextField.class).get(0);
        // An empty path is refused when applied, with the same message configure gives.
        assertEquals("Please specify an .mmdb database file.",
                assertThrows(InvalidSettingsException.class, () -> node.applyDialog(dialog)).getMessage());
        path.setText("stubs/maxmind/none.mmdb");
        // A file that does not exist is also refused when applied, though loadSettings only warns
        // about it.
        assertThrows(InvalidSettingsException.class, () -> node.applyDialog(dialog));
        path.setText(CITY_DB);
        node.applyDialog(dialog);
        assertEquals(CITY_DB, node.getSettings().getString("databaseFile"));
    }

    @Test
    void downloaderDialogRefusesInvalidValues() throws Exception {
        final Node node = new Node(new GeoIP2DBDownloaderNodeFactory());
        final NodeDialogPane dialog = node.openDialog();
        // With the combo left untouched, applying keeps City, as checked below.
        assertEquals(List.of("ASN", "City", "Country"), items(find(dialog.getPanel(), JComboBox.class).get(0)));
        final List<JTextField> fields = find(dialog.getPanel(), JTextField.class);
        fields.get(0).setText("12a");
        // The licence key is set so that the account ID is the only invalid value.
        fields.get(1).setText("key");
        assertEquals("Account ID must only consist of digits.",
                assertThrows(InvalidSettingsException.class, () -> node.applyDialog(dialog)).getMessage());
        fields.get(0).setText("42");
        node.applyDialog(dialog);
        assertEquals("42", node.getSettings().getString("accountId"));
        assertEquals("City", node.getSettings().getString("db"));
    }

}
