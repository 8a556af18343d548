/*
 * Does KNIME's part for a small workflow, connector -> extractor: finds the node factories through
 * plugin.xml, applies the settings given as arguments (or through each node's dialog), configures
 * and executes the nodes in order and prints what comes out, node errors included.
 */
package example;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.Node;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ws.alnodex.nodes.maxmind.geoip2.connector.port.AbstractGeoIP2ConnectorPortObjectSpec;

/**
 * Needs plugin.xml in the working directory; the node factory classes must be on the class path.
 */
public final class GeoIP2Workflow {

    private static final String USAGE = "Usage: [--dialog] (db PATH | ws ACCOUNT_ID LICENCE_KEY"
            + " | download ASN|City|Country ACCOUNT_ID LICENCE_KEY) RESPONSE_TYPE PREFIX ADDRESS_FILE";

    private GeoIP2Workflow() {
    }

    public static void main(final String[] arguments) throws Exception {
        final List<String> args = new ArrayList<>(Arrays.asList(arguments));
        // Removes only the first "--dialog", wherever it stands, so the mode word can then be read
        // from index 0; a second "--dialog" would stay in the list.
        final boolean dialogs = args.remove("--dialog");
        final NodeSettings connectorSettings = new NodeSettings("model");
        final String connectorFactory;
        final List<String> rest;
        // No arguments give "", which falls to the default case; each mode takes its own arguments
        // and leaves the rest for the extractor.
        switch (args.isEmpty() ? "" : args.get(0)) {
            case "db":
                connectorFactory = "GeoIP2DBConnectorNodeFactory";
                connectorSettings.addString("databaseFile", args.get(1));
                rest = args.subList(2, args.size());
                break;
            case "ws":
                connectorFactory = "GeoIP2WSConnectorNodeFactory";
                connectorSettings.addString("accountId", args.get(1));
                connectorSettings.addString("licenseKey", args.get(2));
                rest = args.subList(3, args.size());
                break;
            case "download":
                connectorFactory = "GeoIP2DBDownloaderNodeFactory";
                connectorSettings.addString("db", args.get(1));
                connectorSettings.addString("accountId", args.get(2));
                connectorSettings.addString("licenseKey", args.get(3));
                rest = args.subList(4, args.size());
                break;
            // The assignment to null only satisfies definite assignment; the empty rest makes the
            // check below print the usage and exit before connectorFactory is used.
            default:
                rest = List.of();
                connectorFactory = null;
        }
        // The rest must be exactly response type, prefix and address file, e.g. "db City.mmdb City
        // geo_ ips.txt" leaves [City, geo_, ips.txt].
        if (rest.size() != 3) {
            System.err.println(USAGE);
            System.exit(2);
        }
        final NodeSettings extractorSettings = new NodeSettings("model");
        // Always "IP", the one column readAddresses creates.
        extractorSettings.addString("inputColumnName", "IP");
        extractorSettings.addString("ouputColumnPrefix", rest.get(1));
        extractorSettings.addString("responseType", rest.get(0));
        final BufferedDataTable table = readAddresses(Path.of(rest.get(2)));

        final Node connector = new Node(findFactory(connectorFactory));
        final Node extractor = new Node(findFactory("GeoIP2ExtractorNodeFactory"));

        apply(connectorFactory, connector, connectorSettings, dialogs);
        // The connector is configured before the extractor is set up, since the extractor's dialog
        // and configure take the connector spec; the downloader gives null here until execute.
        final PortObjectSpec connectorSpec = configure(connectorFactory, connector)[0];
        System.out.println(connectorFactory + " supported types: " + (connectorSpec == null ? "(known after execute)"
                : ((AbstractGeoIP2ConnectorPortObjectSpec) connectorSpec).getSupportedResponseTypes()));

        // The spec order follows the extractor's input ports: connector first, then the address
        // table.
        apply("GeoIP2ExtractorNodeFactory", extractor, extractorSettings, dialogs, connectorSpec, table.getSpec());
        final PortObjectSpec[] extractorSpecs = configure("GeoIP2ExtractorNodeFactory", extractor, connectorSpec,
                table.getSpec());
        // A null array means the extractor could not be configured, as happens while the connector
        // spec is null.
        if (extractorSpecs == null) {
            System.out.println("GeoIP2ExtractorNodeFactory stays unconfigured: its connector spec is not known yet");
        } else {
            System.out.println("GeoIP2ExtractorNodeFactory output columns:");
            for (DataColumnSpec column : (DataTableSpec) extractorSpecs[0]) {
                System.out.println("  " + column);
            }
        }

        // The connector runs first, because its port object is the extractor's first input; the
        // licence check in execute makes this end through fail with exit code 1.
        final PortObject connection = execute(connectorFactory, connector)[0];
        final BufferedDataTable out =
                (BufferedDataTable) execute("GeoIP2ExtractorNodeFactory", extractor, connection, table)[0];
        for (DataRow row : out) {
            System.out.println(row);
        }
        // Ends the JVM even if threads started by a Swing dialog are still alive.
        System.exit(0);
    }

    /** Creates the factory that plugin.xml registers under that class name, as KNIME does. */
    @SuppressWarnings("unchecked")
    private static NodeFactory<? extends NodeModel> findFactory(final String simpleName) throws Exception {
        // The file is parsed again on every call; the first registered class whose name ends in
        // "." plus simpleName wins.
        final NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"))
                .getElementsByTagName("node");
        for (int i = 0; i < nodes.getLength(); i++) {
            final String className = ((Element) nodes.item(i)).getAttribute("factory-class");
            if (className.endsWith("." + simpleName)) {
                // The factory needs a public no-argument constructor.
                return (NodeFactory<? extends NodeModel>) Class.forName(className).getConstructor().newInstance();
            }
        }
        throw new IllegalStateException(simpleName + " is not registered in plugin.xml");
    }

    private static BufferedDataTable readAddresses(final Path file) throws Exception {
        final List<DataRow> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            // Row keys follow line order (Row0, Row1, ...); a blank line is kept as a missing cell
            // so rows stay aligned with lines, and other lines are trimmed.
            rows.add(new DataRow("Row" + rows.size(),
                    line.isBlank() ? DataType.getMissingCell() : new StringCell(line.trim())));
        }
        return new BufferedDataTable(new DataTableSpec(new DataColumnSpecCreator("IP", StringCell.TYPE).createSpec()),
                rows);
    }

    /** Applies the settings as KNIME does (validate, then load), then, if asked, the node's dialog. */
    private static void apply(final String name, final Node node, final NodeSettings settings, final boolean dialog,
            final PortObjectSpec... inSpecs) throws Exception {
        try {
            // Some connectors accept invalid values here with only a warning, refused later by
            // configure; others throw here.
            node.loadSettings(settings);
            if (node.getNodeModel().getWarningMessage() != null) {
                System.out.println("WARNING " + name + ": " + node.getNodeModel().getWarningMessage());
            }
            if (dialog) {
                // Opened after loading, so the dialog shows the loaded values; the connector gets
                // no input specs.
                showDialog(name, node, node.openDialog(inSpecs));
            }
        } catch (Exception e) {
            fail(name, "settings refused", e);
        }
    }

    /** Shows the dialog with OK and Cancel: OK applies it or shows its refusal, Cancel ends the run. */
    private static void showDialog(final String name, final Node node, final NodeDialogPane pane) {
        // Modal with no owner, so setVisible below blocks until OK succeeds or Cancel exits.
        final JDialog window = new JDialog((Frame) null, name, true);
        final JButton ok = new JButton("OK");
        final JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            try {
                node.applyDialog(pane);
                window.dispose();
            } catch (InvalidSettingsException ex) {
                JOptionPane.showMessageDialog(window, ex.getMessage(), "Settings refused", JOptionPane.ERROR_MESSAGE);
            }
        });
        cancel.addActionListener(e -> {
            System.out.println("Cancelled in the dialog of " + name);
            System.exit(1);
        });
        final JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        // The window's close button does nothing: the run goes on only through OK or ends through
        // Cancel.
        window.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        window.add(pane.getPanel(), BorderLayout.CENTER);
        window.add(buttons, BorderLayout.SOUTH);
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    private static PortObjectSpec[] configure(final String name, final Node node, final PortObjectSpec... inSpecs) {
        try {
            return node.configure(inSpecs);
        } catch (Exception e) {
            return fail(name, "configure failed", e);
        }
    }

    private static PortObject[] execute(final String name, final Node node, final PortObject... inObjects) {
        try {
            return node.execute(inObjects);
        } catch (Exception e) {
            return fail(name, "execute failed", e);
        }
    }

    /**
     * The generic return type lets callers write "return fail(...)" for any type; exit never
     * returns, and null only satisfies the compiler.
     */
    private static <T> T fail(final String name, final String what, final Exception e) {
        System.out.println("ERROR " + name + ": " + what + ": " + e.getMessage());
        System.exit(1);
        return null;
    }

}
