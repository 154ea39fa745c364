/* Stand-in for the host application's control panel: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.ui.swing.control;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DefaultControlPanel extends JPanel {
	public DefaultControlPanel(String title) {
		super(new GridBagLayout());
		setName(title);
	}

	public void addComponent(JComponent component, int row, int col, int width, int height, double weightx,
			double weighty, int fill, int anchor, Insets insets) {
		add(component, new GridBagConstraints(col, row, width, height, weightx, weighty, anchor, fill, insets, 0, 0));
	}
}
