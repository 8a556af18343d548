/*
 * Stand-in for KNIME Analytics Platform's AbstractSimplePortObjectSpec: a spec that saves itself to a
 * ModelContent. Its serializer creates the concrete class named by the subclass's type argument
 * through its no-argument constructor, as KNIME does when a workflow is saved and loaded.
 */
package org.knime.core.node.port;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContent;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;

public abstract class AbstractSimplePortObjectSpec implements PortObjectSpec {

    protected abstract void save(ModelContentWO model);

    protected abstract void load(ModelContentRO model) throws InvalidSettingsException;

    public abstract static class AbstractSimplePortObjectSpecSerializer<T extends AbstractSimplePortObjectSpec> {

        public void savePortObjectSpec(final T spec, final OutputStream out) throws IOException {
            final ModelContent model = new ModelContent("spec");
            spec.save(model);
            model.saveTo(out);
        }

        public T loadPortObjectSpec(final InputStream in) throws IOException {
            final ModelContent model = new ModelContent("spec");
            model.loadFrom(in);
            final T spec = newInstanceOfTypeArgument(this);
            try {
                spec.load(model);
            } catch (InvalidSettingsException e) {
                throw new IOException(e);
            }
            return spec;
        }

    }

    /** Creates an instance of the class that the serializer's class names as its type argument. */
    @SuppressWarnings("unchecked")
    static <T> T newInstanceOfTypeArgument(final Object serializer) throws IOException {
        final ParameterizedType type = (ParameterizedType) serializer.getClass().getGenericSuperclass();
        try {
            return ((Class<T>) type.getActualTypeArguments()[0]).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + type.getActualTypeArguments()[0], e);
        }
    }

}
