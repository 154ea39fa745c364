/* Stand-in for the host application's managed panel: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;

public interface ManagedPanel {
	void initManagedPanel(String panelID, Properties configuration, ManagedPanelContext context);

	void disposeManagedPanel();

	ManagedUIElement createManagedUIElement(String id);
}
