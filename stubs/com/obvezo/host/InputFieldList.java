/* Stand-in for the host's list of a node's input fields: the field names given to the start, a source to move fields from. */
package com.obvezo.host;

import com.obvezo.framework.ui.swing.spi.ManagedUIElement;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class InputFieldList implements ManagedUIElement {
	private final JList<String> list;
	private final JPanel panel = new JPanel(new BorderLayout());

	public InputFieldList(List<String> fieldNames) {
		list = new JList<String>(fieldNames.toArray(new String[0]));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JLabel label = new JLabel("Input fields");
		label.setLabelFor(list);
		panel.add(label, BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
	}

	public JComponent getComponent() {
		return list;
	}

	public List<JComponent> getFocusComponents() {
		return Collections.<JComponent>singletonList(list);
	}

	public JComponent getLayoutComponent() {
		return panel;
	}

	/** Fields are copied, never taken away. */
	public boolean isCopy() {
		return true;
	}

	public boolean hasSelection() {
		return !list.isSelectionEmpty();
	}

	public boolean canTransfer(List<Object> data) {
		return true;
	}

	/** [operationId, selected field name], or [operationId] when no field is selected. */
	public List<Object> getTransferData(String operationId, boolean commit) {
		List<Object> data = new ArrayList<Object>();
		data.add(operationId);
		if (!list.isSelectionEmpty()) {
			data.add(list.getSelectedValue());
		}
		return data;
	}

	/** A field moved back stays listed as it is. */
	public void transferData(List<Object> data) {
	}
}
