/* Stand-in for the host application's feature (node): plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.application.Session;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.InteractorListener;

public interface Feature extends ExtensionObject {
	Properties getProperties();

	Session getSession();

	Interactor newInteractor(String interactorId, InteractorListener listener);
}
