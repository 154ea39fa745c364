/* Stand-in for the host's UI session: the application a node runs in and the host's Swing support. */
package com.obvezo.host;

import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.ui.swing.UISession;
import com.obvezo.ui.swing.FrameworkSwingSupportImpl;

public class HostSession implements UISession {
	private final Application application;
	private final FrameworkSwingSupportImpl swingSupport = new FrameworkSwingSupportImpl();

	public HostSession(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}

	public Object getFrameworkUISupport() {
		return swingSupport;
	}
}
