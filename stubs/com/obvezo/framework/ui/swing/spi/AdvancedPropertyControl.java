/* Stand-in for the host application's labelled property control: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing.spi;

import javax.swing.JComponent;

public interface AdvancedPropertyControl extends PropertyControl {
	JComponent getLabeledComponent();
}
