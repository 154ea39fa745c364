/* Stand-in for the host's Swing support: help requests are printed, not shown. */
package com.obvezo.ui.swing;

import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;

public class FrameworkSwingSupportImpl {
	/** Prints the request and reports it as handled. */
	public boolean helpRequested(ExtensionObjectSwingUI ui) {
		System.out.println("help requested for " + ui.getExtensionObject().getExtensionID());
		return true;
	}

	public void doHelp(String extensionId, String helpLink) {
		System.out.println("help: " + extensionId + " " + helpLink);
	}
}
