/* Stand-in for the host application's interactor: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.extension.interaction;

import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.core.Properties;

import java.io.IOException;

public interface Interactor {
	void initInteractor() throws PaswException, IOException;

	void disposeInteractor() throws PaswException, IOException;

	/** The reply, or null on failure, in which case the listener is told why. */
	byte[] request(String requestName, Properties properties, byte[] data) throws PaswException, IOException;

	String getModuleID();
}
