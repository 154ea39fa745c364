/* Stand-in for the host application's resource provider: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.core;

public interface ResourceProvider {
	/** The text of the key, or null when the key is unknown. */
	String getString(String key);
}
