/* Stand-in for the host application's property set event: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

public class PropertySetEvent {
	private final Properties properties;

	public PropertySetEvent(Properties properties) {
		this.properties = properties;
	}

	/** The changed properties. */
	public Properties getProperties() {
		return properties;
	}
}
