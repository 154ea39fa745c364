/* Stand-in for the host's module descriptor: gives the plug-in module's resources. */
package com.obvezo.core.extension.manager;

import com.obvezo.framework.common.application.Session;
import com.obvezo.framework.common.core.ResourceProvider;
import com.obvezo.host.PluginResources;

public class ModuleDescriptor {
	private final String moduleId;

	public ModuleDescriptor(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public ResourceProvider newResourceProvider(Session session) {
		return new PluginResources();
	}
}
