/* Stand-in for the host application's help controller: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.ui.common;

public interface HelpController {
	void helpRequested(Object component);
}
