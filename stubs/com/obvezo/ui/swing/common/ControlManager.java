/* Stand-in for the host's control manager of a node dialog: gives the controls the node's current properties. */
package com.obvezo.ui.swing.common;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.Feature;

public class ControlManager {
	private final Feature feature;

	public ControlManager(Feature feature) {
		this.feature = feature;
	}

	/** The node's properties as they are now. */
	public Properties getPropertySetProvider() {
		return feature.getProperties();
	}
}
