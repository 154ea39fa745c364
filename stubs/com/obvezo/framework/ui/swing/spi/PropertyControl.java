/* Stand-in for the host application's property control: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;

import javax.swing.JComponent;

public interface PropertyControl {
	void initControl(String propertyName, Properties properties, PropertyControlContext context);

	void disposeControl();

	Object getControlValue();

	void setControlValue(Object value);

	void dataModelUpdated(DataModel dataModel);

	boolean isControlEnabled();

	void setControlEnabled(boolean enable);

	JComponent getUIComponent();
}
