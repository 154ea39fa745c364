/* Stand-in for the host application's item mover: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.swing;

import java.util.List;

import javax.swing.JComponent;

public interface ItemMover {
	JComponent getComponent();

	boolean isCopy();

	boolean hasSelection();

	boolean canTransfer(List<Object> data);

	List<Object> getTransferData(String operationId, boolean commit);

	void transferData(List<Object> data);
}
