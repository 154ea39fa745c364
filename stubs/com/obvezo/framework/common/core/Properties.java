/* Stand-in for the host application's property set: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.core;

import java.util.Set;

public interface Properties {
	Object getProperty(String name);

	boolean containsProperty(String name);

	Set<String> getPropertyNames();
}
