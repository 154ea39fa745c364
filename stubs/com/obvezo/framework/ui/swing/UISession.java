/* Stand-in for the host application's UI session: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.common.application.Session;

public interface UISession extends Session {
	Object getFrameworkUISupport();
}
