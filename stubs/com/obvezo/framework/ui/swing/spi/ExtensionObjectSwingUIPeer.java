/* Stand-in for the host application's dialog peer: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.SwingUIEvent;

public interface ExtensionObjectSwingUIPeer {
	void initSwingUI(ExtensionObjectSwingUI swingUI, Properties properties, ExtensionObjectSwingUIContext context);

	void disposeSwingUI();

	void handleAction(String actionName, String parameter, Properties properties);

	void onSwingUIEvent(SwingUIEvent event);
}
