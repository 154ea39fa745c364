/* Stand-in for the host application's node dialog: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;

import javax.swing.JTabbedPane;

public interface ExtensionObjectSwingUI {
	ExtensionObject getExtensionObject();

	Properties getControlValues();

	PropertyControl getPropertyControl(String propertyName);

	ManagedUIElement getManagedUIElement(String id);

	SwingResourceProvider getSwingResourceProvider();

	UICallbackRequest newUICallbackRequest(String actionName, Object parameter);

	Object invokeUICallback(UICallbackRequest request);

	JTabbedPane getJTabbedPane();
}
