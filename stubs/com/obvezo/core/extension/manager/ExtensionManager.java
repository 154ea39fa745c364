/* Stand-in for the host's extension manager: knows the one loaded module, the TM1 plug-in. */
package com.obvezo.core.extension.manager;

public class ExtensionManager {
	public static final String MODULE_ID = "com.obvezo.tm1data";

	/** Null for any module other than the plug-in's. */
	public ModuleDescriptor getModuleDescriptor(String moduleId) {
		return MODULE_ID.equals(moduleId) ? new ModuleDescriptor(moduleId) : null;
	}
}
