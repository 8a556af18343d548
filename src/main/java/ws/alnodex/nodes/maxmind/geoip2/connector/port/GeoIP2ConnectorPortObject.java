package ws.alnodex.nodes.maxmind.geoip2.connector.port;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.port.AbstractSimplePortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

/**
 * The PortObject to query the MaxMind GeoIP2 databases. It is just a handle to Web Service or Precision Service using the provided parameters.
 *
 */
public final class GeoIP2ConnectorPortObject extends AbstractSimplePortObject {

	/**
	 * Custom serializer which is necessary to provide our own parameter-less default constructor.
	 */
	public static final class Serializer extends
			AbstractSimplePortObject.AbstractSimplePortObjectSerializer<GeoIP2ConnectorPortObject> {
	}

	/**
	 * Resolved once from the registry, so every GeoIP2 connector port across nodes shares this
	 * type.
	 */
	public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(GeoIP2ConnectorPortObject.class);

	/**
	 * The spec carries all connection details; this object adds no state of its own.
	 */
	private AbstractGeoIP2ConnectorPortObjectSpec spec;

	/**
	 * Leaves spec null until load assigns it, so getSummary throws if called before loading.
	 */
	public GeoIP2ConnectorPortObject() {
		// necessary for deserialization
	}

	public GeoIP2ConnectorPortObject(AbstractGeoIP2ConnectorPortObjectSpec spec) {
		this.spec = spec;
	}

	/**
	 * Nothing is written because everything needed to rebuild the object lives in the spec, which
	 * is saved separately.
	 */
	@Override
	protected void save(ModelContentWO model, ExecutionMonitor exec) throws CanceledExecutionException {
		// nothing to do - no state
	}

	@Override
	protected void load(ModelContentRO model, PortObjectSpec spec, ExecutionMonitor exec)
			throws InvalidSettingsException, CanceledExecutionException {
		// The cast fails with ClassCastException if a spec of another type is passed.
		this.spec = (AbstractGeoIP2ConnectorPortObjectSpec) spec;
	}

	@Override
	public String getSummary() {
		return spec.getSummary();
	}

	@Override
	public AbstractGeoIP2ConnectorPortObjectSpec getSpec() {
		return spec;
	}

}
