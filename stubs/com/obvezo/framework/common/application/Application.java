/* Stand-in for the host application's application: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.application;

public interface Application {
	String getInternalName();

	ApplicationBranding getApplicationBranding();

	Object getFrameworkApplicationSupport();
}
