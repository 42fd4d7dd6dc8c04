/*
 * Stand-in for ksoap2's SoapObject (no registry serves ksoap2): a method call by namespace and
 * name, with its parameters in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;

	private final String name;

	private final List<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		// Values are turned into strings here, and null into an empty string; ksoap2 keeps the
		// value object itself.
		properties.add(new String[] { name, value == null ? "" : String.valueOf(value) });
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public List<String[]> getProperties() {
		return properties;
	}

}
