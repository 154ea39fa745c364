/* Stand-in for the host application's interactor listener: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.extension.interaction.InteractorEvent;

public interface InteractorListener {
	void onInteractorEvent(InteractorEvent event);
}
