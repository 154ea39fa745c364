/* Stand-in for the host application's property control context: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing;

public interface PropertyControlContext {
	ExtensionObjectSwingUI getExtensionObjectUI();

	void notifyControlValueChanged(String propertyName);

	UISession getUISession();
}
