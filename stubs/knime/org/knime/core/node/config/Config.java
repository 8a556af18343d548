/*
 * Stand-in for KNIME Analytics Platform's configuration tree: here a flat map of string values by
 * key, which can be written to and read from a stream as KNIME does when a workflow is saved.
 */
package org.knime.core.node.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

import org.knime.core.node.InvalidSettingsException;

public abstract class Config implements ConfigRO, ConfigWO {

    private final String name;

    private LinkedHashMap<String, String> values = new LinkedHashMap<>();

    protected Config(final String name) {
        this.name = name;
    }

    @Override
    public String getString(final String key) throws InvalidSettingsException {
        if (!values.containsKey(key)) {
            throw new InvalidSettingsException("Config for key \"" + key + "\" not found in \"" + name + "\".");
        }
        return values.get(key);
    }

    @Override
    public void addString(final String key, final String value) {
        values.put(key, value);
    }

    /**
     * Writes the map with Java serialization; KNIME writes configurations as XML, so their files
     * differ.
     */
    public void saveTo(final OutputStream out) throws IOException {
        final ObjectOutputStream objectOut = new ObjectOutputStream(out);
        objectOut.writeObject(values);
        objectOut.flush();
    }

    @SuppressWarnings("unchecked")
    public void loadFrom(final InputStream in) throws IOException {
        try {
            values = (LinkedHashMap<String, String>) new ObjectInputStream(in).readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

}
