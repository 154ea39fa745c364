/* Stand-in for the host's application support: hands out the extension manager. */
package com.obvezo.core;

import com.obvezo.core.extension.manager.ExtensionManager;

public class FrameworkApplicationSupportImpl {
	private final ExtensionManager extensionManager = new ExtensionManager();

	public ExtensionManager getExtensionManager() {
		return extensionManager;
	}
}
