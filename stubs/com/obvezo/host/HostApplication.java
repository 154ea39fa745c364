/* Stand-in for the host application: its internal name (modeler or statistics), its name and its application support. */
package com.obvezo.host;

import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.application.ApplicationBranding;

public class HostApplication implements Application, ApplicationBranding {
	private final String internalName;
	private final FrameworkApplicationSupportImpl applicationSupport = new FrameworkApplicationSupportImpl();

	public HostApplication(String internalName) {
		this.internalName = internalName;
	}

	public String getInternalName() {
		return internalName;
	}

	public ApplicationBranding getApplicationBranding() {
		return this;
	}

	/** The internal name with a capital letter, e.g. Modeler. */
	public String getApplicationName() {
		return Character.toUpperCase(internalName.charAt(0)) + internalName.substring(1);
	}

	public Object getFrameworkApplicationSupport() {
		return applicationSupport;
	}
}
