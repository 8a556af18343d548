/*
 * Stand-in for KNIME Analytics Platform's AbstractSimplePortObject: a port object that saves itself to
 * a ModelContent and is loaded with its spec; its serializer works like the spec's.
 */
package org.knime.core.node.port;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContent;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;

public abstract class AbstractSimplePortObject implements PortObject {

    protected abstract void save(ModelContentWO model, ExecutionMonitor exec) throws CanceledExecutionException;

    protected abstract void load(ModelContentRO model, PortObjectSpec spec, ExecutionMonitor exec)
            throws InvalidSettingsException, CanceledExecutionException;

    public abstract static class AbstractSimplePortObjectSerializer<T extends AbstractSimplePortObject> {

        /**
         * Both serializer methods take plain streams. KNIME's serializer takes a
         * PortObjectZipOutputStream to save and a PortObjectZipInputStream to load.
         */
        public void savePortObject(final T portObject, final OutputStream out, final ExecutionMonitor exec)
                throws IOException, CanceledExecutionException {
            final ModelContent model = new ModelContent("object");
            portObject.save(model, exec);
            model.saveTo(out);
        }

        public T loadPortObject(final InputStream in, final PortObjectSpec spec, final ExecutionMonitor exec)
                throws IOException, CanceledExecutionException {
            final ModelContent model = new ModelContent("object");
            model.loadFrom(in);
            final T portObject = AbstractSimplePortObjectSpec.newInstanceOfTypeArgument(this);
            try {
                portObject.load(model, spec, exec);
            } catch (InvalidSettingsException e) {
                throw new IOException(e);
            }
            return portObject;
        }

    }

}
