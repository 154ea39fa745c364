/* Stand-in for the host application's dialog context: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing;

public interface ExtensionObjectSwingUIContext {
	UISession getUISession();
}
