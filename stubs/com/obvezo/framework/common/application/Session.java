/* Stand-in for the host application's session: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.application;

public interface Session {
	Application getApplication();
}
