/* Stand-in for the host application's property set: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultProperties implements Properties {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void addProperty(String name, Object value) {
		values.put(name, value);
	}

	public Object getProperty(String name) {
		return values.get(name);
	}

	public boolean containsProperty(String name) {
		return values.containsKey(name);
	}

	public Set<String> getPropertyNames() {
		return values.keySet();
	}
}
