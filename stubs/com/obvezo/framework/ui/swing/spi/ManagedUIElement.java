/* Stand-in for the host application's managed element: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.ui.swing.ItemMover;

import java.util.List;

import javax.swing.JComponent;

public interface ManagedUIElement extends ItemMover {
	List<JComponent> getFocusComponents();

	JComponent getLayoutComponent();
}
