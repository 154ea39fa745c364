/* Stand-in for the host application's Swing resource provider: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.common.core.ResourceProvider;

import java.net.URL;

public interface SwingResourceProvider extends ResourceProvider {
	String getLabel(String key);

	URL getImageURL(String key);
}
