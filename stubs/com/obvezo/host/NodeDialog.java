/* Stand-in for the host's node dialog window: lays out the dialog the descriptor gives (controls under their labels, managed elements, move buttons, action buttons, OK and Cancel) and runs it. */
package com.obvezo.host;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.UISession;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.swing.common.SwingFeatureUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.w3c.dom.Element;

public class NodeDialog {
	private static final String MOVE = "move";
	private static final int MIN_WIDTH = 800;

	private final NodeDescriptor descriptor;
	private final FeatureImpl feature;
	private final UISession session;
	private final List<String> inputFields;
	private ExtensionObjectSwingUIPeer uiPeer;
	private SwingFeatureUI swingUI;
	private ManagedPanel panel;
	private JDialog dialog;
	private boolean ok;

	public NodeDialog(NodeDescriptor descriptor, FeatureImpl feature, UISession session, List<String> inputFields) {
		this.descriptor = descriptor;
		this.feature = feature;
		this.session = session;
		this.inputFields = inputFields;
	}

	/** The dialog's controls and managed elements, once it is built. */
	SwingFeatureUI getSwingUI() {
		return swingUI;
	}

	/** Builds the modal dialog on the event thread and shows it until it is closed; true when closed with OK. */
	public boolean open() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			build();
			dialog.setVisible(true);
		});
		return ok;
	}

	private void build() {
		Element dialogElement = descriptor.getDialog();
		// The controls ask the dialog for its UI peer while they are set up, so the peer comes first.
		uiPeer = (ExtensionObjectSwingUIPeer) NodeDescriptor.newInstance(dialogElement.getAttribute("uiPeer"));
		swingUI = new SwingFeatureUI(feature, uiPeer, session);
		panel = (ManagedPanel) NodeDescriptor.newInstance(dialogElement.getAttribute("panel"));
		panel.initManagedPanel(dialogElement.getAttribute("panelId"), null, swingUI);

		JPanel content = new JPanel(new GridBagLayout());
		JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEADING));
		int row = 0;
		for (Element item : NodeDescriptor.children(dialogElement, null)) {
			if (item.getTagName().equals("action")) {
				actions.add(createActionButton(item.getAttribute("name"), item.getAttribute("label")));
				continue;
			}
			JComponent cell = item.getTagName().equals("row") ? createRow(item) : createCell(item);
			if (cell != null) {
				content.add(cell, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
						GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));
			}
		}
		content.add(new JPanel(), new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		swingUI.getJTabbedPane().addTab(descriptor.getLabel(), new JScrollPane(content));

		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> closeWithOk());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> dialog.dispose());
		JPanel closeButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		closeButtons.add(okButton);
		closeButtons.add(cancelButton);
		JPanel buttons = new JPanel(new BorderLayout());
		buttons.add(actions, BorderLayout.WEST);
		buttons.add(closeButtons, BorderLayout.EAST);

		dialog = new JDialog((Frame) null, descriptor.getLabel() + " ("
				+ session.getApplication().getApplicationBranding().getApplicationName() + ")", true);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.getContentPane().add(swingUI.getJTabbedPane(), BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);

		feature.setSwingUI(swingUI);
		uiPeer.initSwingUI(swingUI, feature.getProperties(), () -> session);

		dialog.pack();
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		dialog.setSize(Math.min(Math.max(dialog.getWidth(), MIN_WIDTH), screen.width),
				Math.min(dialog.getHeight(), screen.height));
		dialog.setLocationRelativeTo(null);
	}

	/** The row's items side by side, each as tall as the tallest. */
	private JComponent createRow(Element row) {
		JPanel cells = new JPanel(new GridBagLayout());
		int column = 0;
		for (Element item : NodeDescriptor.children(row, null)) {
			JComponent cell = createCell(item);
			if (cell != null) {
				double weight = item.getTagName().equals("mover") ? 0.0 : 1.0;
				cells.add(cell, new GridBagConstraints(column++, 0, 1, 1, weight, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 6), 0, 0));
			}
		}
		return cells;
	}

	/** The component of a control, element, input field list or mover; null for an element the panel does not make. */
	private JComponent createCell(Element item) {
		String tag = item.getTagName();
		if (tag.equals("control")) {
			return createControl(item.getAttribute("property"), item.getAttribute("class"), item.getAttribute("label"));
		} else if (tag.equals("element")) {
			String id = item.getAttribute("id");
			ManagedUIElement element = panel.createManagedUIElement(id);
			if (element == null) {
				return null;
			}
			swingUI.addManagedUIElement(id, element);
			return element.getLayoutComponent();
		} else if (tag.equals("inputFields")) {
			InputFieldList list = new InputFieldList(inputFields);
			swingUI.addManagedUIElement(item.getAttribute("id"), list);
			return list.getLayoutComponent();
		} else if (tag.equals("mover")) {
			return createMoveButtons(item.getAttribute("source"), item.getAttribute("target"));
		}
		throw new IllegalArgumentException("unknown dialog item " + tag);
	}

	private JComponent createControl(String propertyName, String className, String label) {
		PropertyControl control = (PropertyControl) NodeDescriptor.newInstance(className);
		swingUI.addPropertyControl(propertyName, control);
		control.initControl(propertyName, null, swingUI);
		Object value = feature.getProperty(propertyName);
		if (value != null) {
			control.setControlValue(value);
		}
		if (label.length() == 0) {
			return control.getUIComponent();
		}
		JLabel labelComponent = new JLabel(label);
		if (control instanceof AdvancedPropertyControl) {
			labelComponent.setLabelFor(((AdvancedPropertyControl) control).getLabeledComponent());
		}
		JPanel cell = new JPanel(new GridBagLayout());
		cell.add(labelComponent, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
		cell.add(control.getUIComponent(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		return cell;
	}

	/** A ">" button moving from source to target above a "<" button moving back. */
	private JComponent createMoveButtons(String sourceId, String targetId) {
		JButton forward = new JButton(">");
		forward.addActionListener(e -> move(sourceId, targetId));
		JButton back = new JButton("<");
		back.addActionListener(e -> move(targetId, sourceId));
		JPanel buttons = new JPanel(new GridBagLayout());
		buttons.add(forward, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		buttons.add(back, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		return buttons;
	}

	private JButton createActionButton(String name, String label) {
		JButton button = new JButton(label);
		button.addActionListener(e -> uiPeer.handleAction(name, null, swingUI.getControlValues()));
		return button;
	}

	/** Moves the source's transfer data into the target when the target takes it, then commits the source. */
	private void move(String sourceId, String targetId) {
		ItemMover source = getItemMover(sourceId);
		ItemMover target = getItemMover(targetId);
		List<Object> data = source.getTransferData(MOVE, false);
		if (target.canTransfer(data)) {
			target.transferData(data);
			source.getTransferData(MOVE, true);
		}
	}

	/** The property control or managed element with the id. */
	private ItemMover getItemMover(String id) {
		PropertyControl control = swingUI.getPropertyControl(id);
		return control != null ? (ItemMover) control : swingUI.getManagedUIElement(id);
	}

	/** Copies the control values into the node's properties once the dialog no longer shows them. */
	private void closeWithOk() {
		Properties values = swingUI.getControlValues();
		feature.setSwingUI(null);
		for (String name : values.getPropertyNames()) {
			feature.setProperty(name, values.getProperty(name));
		}
		ok = true;
		dialog.dispose();
		uiPeer.disposeSwingUI();
	}
}
