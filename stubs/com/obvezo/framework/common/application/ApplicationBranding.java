/* Stand-in for the host application's application branding: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.application;

public interface ApplicationBranding {
	String getApplicationName();
}
