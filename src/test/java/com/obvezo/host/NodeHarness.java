/* Test driver for the TM1 import and export nodes: builds the node as Start does, opens its dialog and works it the way a user does. */
package com.obvezo.host;

import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.CredentialsVerificationProvider;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.tm1data.ui.dialog.OptionDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Each instance drives one node. The constructor builds the node and opens its dialog on a thread
 * of its own, and the test thread then works the dialog through onEdt. Finally, close disposes the
 * windows and joins that thread. Methods that use onEdt must be called off the event thread, since
 * invokeAndWait refuses to run there.
 */
public class NodeHarness {
	public static final String HUB = "http://localhost:9510/pmhub/pm";
	/**
	 * Milliseconds that waitFor polls for and that the joins on the opener thread wait.
	 */
	private static final long TIMEOUT = 10000;

	/**
	 * Node id plus a dot; names such as pm_host and connection are looked up with it in front.
	 */
	private final String prefix;
	private final FeatureImpl feature;
	private final ExtensionObjectPeer peer;
	private final NodeDialog dialog;
	/**
	 * Runs dialog.open so the test thread stays free while the dialog is up; closeWithOk and close
	 * join it.
	 */
	private final Thread opener;
	/**
	 * Result of dialog.open, written by the opener thread and read after the join; it stays false
	 * when open throws or has not returned.
	 */
	private volatile boolean ok;

	/** A new import node of the application (modeler or statistics) with its dialog open. */
	public NodeHarness(String application) throws Exception {
		this("import", application);
	}

	/** A new node of the type (import or export) with the input fields, its dialog open. */
	public NodeHarness(String type, String application, String... inputFields) throws Exception {
		// The descriptor's properties are set on the feature before the peer's initExtensionObject
		// receives them, and the dialog is built only afterwards.
		NodeDescriptor descriptor = NodeDescriptor.read(type);
		prefix = descriptor.getId() + ".";
		HostSession session = new HostSession(new HostApplication(application));
		peer = (ExtensionObjectPeer) NodeDescriptor.newInstance(descriptor.getPeerClass());
		feature = new FeatureImpl(descriptor.getId(), peer, session);
		descriptor.initProperties(feature);
		peer.initExtensionObject(feature, feature.getProperties(), null);
		dialog = new NodeDialog(descriptor, feature, session, Arrays.asList(inputFields));
		// An exception from open is only printed and leaves ok false, so closeWithOk then reports
		// false rather than failing.
		opener = new Thread(() -> {
			try {
				ok = dialog.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		opener.start();
		// The checks touch Swing components, so they run on the event thread; the constructor
		// returns only once the window is showing, or fails after the timeout.
		waitFor(() -> onEdt(() -> dialog.getSwingUI() != null && window() != null && window().isShowing()));
	}

	/** Polls the condition every 50 ms (the readers here go through the event thread); fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// With a condition that never holds, this throws after a little over 10 s, about 200
		// polls; a condition true at once returns without sleeping.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + TIMEOUT + " ms");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The value computed on the event thread, after the events queued before. */
	public static <T> T onEdt(Supplier<T> supplier) {
		// The lambda cannot assign a local, so the list carries the result out; a null result is
		// stored too, and get(0) then returns null.
		List<T> result = new ArrayList<T>();
		try {
			// Anything the supplier throws, an AssertionError from button included, comes back
			// wrapped and is rethrown here as an AssertionError.
			SwingUtilities.invokeAndWait(() -> result.add(supplier.get()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return result.get(0);
	}

	/** Clicks the button with the label inside the container. */
	public static void press(Container root, String label) {
		onEdt(() -> {
			button(root, label).doClick();
			return null;
		});
	}

	/** Clicks the dialog's button with the label (actions, OK, the mover's > and <). */
	public void press(String label) {
		// The first button in layout order with exactly this text wins; move chooses among equal
		// labels by index.
		press(window(), label);
	}

	public void setHubUrl(String url) {
		// Types into the text component inside the host control, as a user would, instead of
		// setting the property.
		onEdt(() -> {
			((JTextComponent) ((AdvancedPropertyControl) control(prefix + "pm_host")).getLabeledComponent()).setText(url);
			return null;
		});
	}

	public String hubUrl() {
		return onEdt(() -> (String) control(prefix + "pm_host").getControlValue());
	}

	/** Enters the hub URL, presses Connect and waits for the server list. */
	public void connect() {
		Object model = onEdt(() -> cubeViewTree().getModel());
		setHubUrl(HUB);
		press("Connect");
		// Listing the servers chooses the first one, whose login without a user fails and empties the
		// cube tree from another thread; waiting for that keeps it from emptying a later login's tree.
		waitFor(() -> servers().size() > 0 && onEdt(() -> cubeViewTree().getModel() != model));
	}

	/** The server names in the connection list. */
	public List<String> servers() {
		return onEdt(() -> {
			List<String> names = new ArrayList<String>();
			JComboBox<?> combo = connections();
			// Item texts come from toString, in list order; connect treats an empty list as the
			// servers not yet listed.
			for (int i = 0; i < combo.getItemCount(); i++) {
				names.add(combo.getItemAt(i).toString());
			}
			return names;
		});
	}

	/** The connection control's value as server/namespace/user/password. */
	public String connection() {
		return onEdt(() -> {
			// An attribute that is null prints as "null" in the joined text, e.g. S/ns/null/null.
			Structure connection = (Structure) control(prefix + "connection").getControlValue();
			List<String> values = new ArrayList<String>();
			for (String name : Arrays.asList("server_name", "namespace", "user_name", "password")) {
				values.add((String) connection.getAttributeValue(name));
			}
			return String.join("/", values);
		});
	}

	/** Chooses the server and opens its connection dialog with the Edit button. */
	public Window editConnection(String server) {
		onEdt(() -> {
			JComboBox<?> combo = connections();
			for (int i = 0; i < combo.getItemCount(); i++) {
				// Every item with the text is selected in turn, so with duplicates the last one
				// stays selected.
				if (combo.getItemAt(i).toString().equals(server)) {
					combo.setSelectedIndex(i);
				}
			}
			return null;
		});
		// The connection dialog is modal: its Edit button returns once the dialog is closed.
		SwingUtilities.invokeLater(() -> button(control(prefix + "connection").getUIComponent(), "Edit...").doClick());
		waitFor(() -> optionDialog() != null);
		return optionDialog();
	}

	/** Whether the dialog's content shows at no less than its preferred size. */
	public static boolean fits(Window dialog) {
		// For example, content of 400x300 that wants 420x280 gives false, because the width falls
		// short.
		return onEdt(() -> {
			Container content = ((RootPaneContainer) dialog).getContentPane();
			Dimension shown = content.getSize();
			Dimension wanted = content.getPreferredSize();
			return shown.width >= wanted.width && shown.height >= wanted.height;
		});
	}

	/** Fills the open connection dialog; a null namespace keeps the one shown. */
	public static void fill(Window connectionDialog, String namespace, String user, String password) {
		onEdt(() -> {
			if (namespace != null) {
				find(connectionDialog, JComboBox.class).get(0).setSelectedItem(namespace);
			}
			for (JTextComponent field : find(connectionDialog, JTextComponent.class)) {
				// Every text component gets the user name except password fields, which get the
				// password.
				field.setText(field instanceof JPasswordField ? password : user);
			}
			return null;
		});
	}

	/** Logs in through the connection dialog of the server. */
	public void login(String server, String namespace, String user, String password) {
		Window connectionDialog = editConnection(server);
		fill(connectionDialog, namespace, user, password);
		// This runs through onEdt while the modal dialog is up, which works because a modal dialog
		// keeps dispatching events.
		press(connectionDialog, "OK");
	}

	/** Connects and logs in as anna and waits for the cube view tree. */
	public void loginAnna() {
		connect();
		login("SalesPlan", "Finance", "anna", "ledger");
		// Waiting for a non-empty tree lets the login's cube listing arrive before the caller goes
		// on.
		waitFor(() -> tree().length() > 0);
	}

	/** The cube view tree as cube[view, ...] ...; empty when it shows nothing. */
	public String tree() {
		return onEdt(() -> {
			StringBuilder text = new StringBuilder();
			// Only two levels are read: cubes under the root and views under each cube.
			TreeNode root = (TreeNode) cubeViewTree().getModel().getRoot();
			for (int i = 0; i < root.getChildCount(); i++) {
				TreeNode cube = root.getChildAt(i);
				List<String> views = new ArrayList<String>();
				for (int j = 0; j < cube.getChildCount(); j++) {
					views.add(cube.getChildAt(j).toString());
				}
				// A space separates cubes and each view list prints in brackets, so a cube without
				// views shows as Sales[] and two cubes as A[v1, v2] B[].
				text.append(text.length() == 0 ? "" : " ").append(cube).append(views);
			}
			return text.toString();
		});
	}

	/** Selects the view in the cube view tree and presses the mover's >. */
	public void moveView(String cube, String view) {
		onEdt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) cubeViewTree().getModel().getRoot();
			for (TreeNode cubeNode : Collections.list(root.children())) {
				for (TreeNode viewNode : Collections.list(cubeNode.children())) {
					// A path matches only when both names match; with no match the selection stays
					// as it was, and > acts on that.
					if (cubeNode.toString().equals(cube) && viewNode.toString().equals(view)) {
						cubeViewTree().setSelectionPath(new TreePath(new Object[] { root, cubeNode, viewNode }));
					}
				}
			}
			return null;
		});
		press(">");
	}

	/** The element's tree as root[child[grandchild, ...], ...] in the texts it shows; empty when it shows nothing. */
	public String tree(String element) {
		// For example, a root Sales with children Version and SalesMeasures, where SalesMeasures
		// holds Units, gives Sales[Version, SalesMeasures[Units]].
		return onEdt(() -> text(jtree(element), new TreePath(jtree(element).getModel().getRoot())));
	}

	/** Selects the node of the element's tree whose path below the root has the names. */
	public void select(String element, String... names) {
		onEdt(() -> {
			TreeNode node = (TreeNode) jtree(element).getModel().getRoot();
			List<Object> path = new ArrayList<Object>(Arrays.asList(node));
			for (String name : names) {
				// Each name steps one level down; when no child has the name the path repeats the
				// current node, and when several do the last wins.
				for (TreeNode child : Collections.list(node.children())) {
					if (child.toString().equals(name)) {
						node = child;
					}
				}
				path.add(node);
			}
			jtree(element).setSelectionPath(new TreePath(path.toArray()));
			return null;
		});
	}

	/** Selects the field in the list of input fields. */
	public void selectField(String field) {
		onEdt(() -> {
			((JList<?>) dialog.getSwingUI().getManagedUIElement("inputFields").getComponent()).setSelectedValue(field, false);
			return null;
		});
	}

	/** Clicks the > or < button of the dialog's mover with the index, counted in layout order from 0. */
	public void move(int mover, String label) {
		onEdt(() -> {
			List<AbstractButton> buttons = new ArrayList<AbstractButton>();
			// Buttons with the label are gathered in layout order, so with two movers move(1, ">")
			// clicks the second >; an index past the matches throws.
			for (AbstractButton button : NodeHarness.<AbstractButton>find(window(), AbstractButton.class)) {
				if (label.equals(button.getText())) {
					buttons.add(button);
				}
			}
			buttons.get(mover).doClick();
			return null;
		});
	}

	/** Whether the managed element is visible. */
	public boolean shows(String element) {
		// Reads the component's visible flag, not whether it is on screen.
		return onEdt(() -> dialog.getSwingUI().getManagedUIElement(element).getComponent().isVisible());
	}

	/** The value the control of the property shows. */
	public Object value(String property) {
		return onEdt(() -> control(property).getControlValue());
	}

	/** The node's property. */
	public Object property(String name) {
		// Read straight from the feature, off the event thread, unlike value, which asks the
		// dialog's control.
		return feature.getProperty(name);
	}

	/** Sets the node's property as the host does, which hands it to the open dialog's control. */
	public void setProperty(String name, Object value) {
		feature.setProperty(name, value);
	}

	/** Presses Slice..., finds the text among the elements with Find next and closes the slice dialog with OK. */
	public void slice(String text) {
		// The slice dialog is modal: the Slice... button returns once the dialog is closed.
		SwingUtilities.invokeLater(() -> button(window(), "Slice...").doClick());
		waitFor(() -> optionDialog() != null);
		Window slice = optionDialog();
		JTree elements = onEdt(() -> NodeHarness.<JTree>find(slice, JTree.class).get(0));
		// The elements load after the dialog shows, and Find next needs them present to find
		// anything.
		waitFor(() -> onEdt(() -> elements.getModel().getChildCount(elements.getModel().getRoot()) > 0));
		onEdt(() -> {
			// The search text goes into the first text component in layout order.
			NodeHarness.<JTextComponent>find(slice, JTextComponent.class).get(0).setText(text);
			return null;
		});
		press(slice, "Find next");
		press(slice, "OK");
		// Returns only once the slice dialog is gone, so the caller sees what OK did.
		waitFor(() -> optionDialog() == null);
	}

	/** The dimensions a dimension control shows. */
	@SuppressWarnings("unchecked")
	public List<String> dimensions(String property) {
		// Copying into a new list leaves the caller a snapshot of what the control showed.
		return onEdt(() -> new ArrayList<String>((List<String>) control(property).getControlValue()));
	}

	/** The file name of the icon shown for the row of a dimension control. */
	public String icon(String property, int row) {
		return onEdt(() -> {
			JList<Object> list = find(control(property).getUIComponent(), JList.class).get(0);
			// The row is rendered as neither selected nor focused, and the renderer is taken to be
			// a JLabel with an ImageIcon.
			Component cell = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(row), row, false, false);
			String url = ((ImageIcon) ((JLabel) cell).getIcon()).getDescription();
			// The description holds the icon's address; everything after the last slash is kept,
			// so a/b/c.gif gives c.gif.
			return url.substring(url.lastIndexOf('/') + 1);
		});
	}

	/** The fields table's rows as "name storage". */
	public List<String> fieldsTable() {
		return onEdt(() -> {
			JTable table = find(control(prefix + "newfields").getUIComponent(), JTable.class).get(0);
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < table.getRowCount(); i++) {
				rows.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 1));
			}
			return rows;
		});
	}

	/** Records the values the property is set to from now on. */
	public List<Object> record(String property) {
		// The list is synchronized because the listener may add to it from another thread while
		// the test reads; the listener is never removed.
		List<Object> values = Collections.synchronizedList(new ArrayList<Object>());
		feature.addPropertySetListener(event -> {
			// Only sets that include this property are recorded, each with its new value.
			if (event.getProperties().getPropertyNames().contains(property)) {
				values.add(event.getProperties().getProperty(property));
			}
		});
		return values;
	}

	/** Presses OK and waits for the dialog to close; true when it closed with OK. */
	public boolean closeWithOk() throws InterruptedException {
		press("OK");
		// The join makes the opener's write of ok visible here; if the opener has not finished
		// within 10 s, ok keeps its earlier value, normally false.
		opener.join(TIMEOUT);
		return ok;
	}

	/** The output fields as "name storage measurement", as the host asks for them after OK. */
	public List<String> outputFields() throws Exception {
		List<String> fields = new ArrayList<String>();
		for (DataModelOperation operation : ((OutputDataModelProvider) peer).getDataModelOperations(null, feature.getProperties())) {
			// Each operation is expected to add a field, and any other kind fails the cast.
			AddFieldImpl field = (AddFieldImpl) operation;
			fields.add(field.getFieldName() + " " + field.getField().getStorageType() + " " + field.getField().getMeasurementType());
		}
		return fields;
	}

	/** The peer's answer to the credentials the host prompts for. */
	public boolean verify(String server, String namespace, String user, String password) {
		// This local shadows the field: prompt keys use the extension ID, e.g. the ID followed by
		// .connection:server_name.
		String prefix = feature.getExtensionID() + ".connection:";
		Map<String, Object> promptValues = new HashMap<String, Object>();
		List<String> values = Arrays.asList(server, namespace, user, password);
		List<String> names = Arrays.asList("server_name", "namespace", "user_name", "password");
		for (int i = 0; i < names.size(); i++) {
			promptValues.put(prefix + names.get(i), values.get(i));
		}
		return ((CredentialsVerificationProvider) peer).verifyCredentials(feature.getExtensionID(), promptValues);
	}

	/** Waits for a warning dialog, closes it and gives its "title: message". */
	public static String warning() {
		// optionPane walks the windows, so it runs inside onEdt here.
		waitFor(() -> onEdt(() -> optionPane() != null));
		return onEdt(() -> {
			JOptionPane pane = optionPane();
			Dialog warning = (Dialog) SwingUtilities.getWindowAncestor(pane);
			// The dialog is disposed before its title and message are read, and the dialog and
			// pane still hold both.
			warning.dispose();
			return warning.getTitle() + ": " + pane.getMessage();
		});
	}

	/** What the action printed on standard output, line by line. */
	public static List<String> printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush sends println output to the buffer at once; the finally block puts the old
		// stream back even when the action throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		// \R splits on any line break, and empty output gives one empty string rather than an
		// empty list.
		return Arrays.asList(buffer.toString().split("\\R"));
	}

	/** Closes every window; fails when a warning was left open. */
	public void close() throws InterruptedException {
		Object warning = onEdt(() -> {
			// The pane is looked up before the windows are disposed, since none would show
			// afterwards.
			JOptionPane pane = optionPane();
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
			// No pane and a pane with an empty message both give the empty string, and both count
			// as no warning.
			return pane == null ? "" : pane.getMessage();
		});
		// Waits up to 10 s for the opener thread to end once its dialog is disposed.
		opener.join(TIMEOUT);
		if (!"".equals(warning)) {
			throw new AssertionError("warning left open: " + warning);
		}
	}

	private Window window() {
		// The dialog window is the top-level ancestor of the tab pane in its Swing UI.
		return (Window) dialog.getSwingUI().getJTabbedPane().getTopLevelAncestor();
	}

	private PropertyControl control(String property) {
		return dialog.getSwingUI().getPropertyControl(property);
	}

	private JComboBox<?> connections() {
		return (JComboBox<?>) ((AdvancedPropertyControl) control(prefix + "connection")).getLabeledComponent();
	}

	/** The import node's cube view tree or the export node's cube tree. */
	private JTree cubeViewTree() {
		// Only the export dialog has a cubeTree element, so its presence tells the two node types
		// apart.
		return jtree(dialog.getSwingUI().getManagedUIElement("cubeTree") != null ? "cubeTree" : "cubeViewTree");
	}

	private JTree jtree(String element) {
		return (JTree) dialog.getSwingUI().getManagedUIElement(element).getComponent();
	}

	/** The text of the path's node as its row shows it, cut to the row's width, followed by its children's in brackets. */
	private static String text(JTree tree, TreePath path) {
		TreeNode node = (TreeNode) path.getLastPathComponent();
		List<String> children = new ArrayList<String>();
		for (TreeNode child : Collections.list(node.children())) {
			children.add(text(tree, path.pathByAddingChild(child)));
		}
		JLabel cell = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false,
				tree.isExpanded(path), node.isLeaf(), tree.getRowForPath(path), false);
		Rectangle row = tree.getPathBounds(path);
		Insets insets = cell.getInsets();
		// layoutCompoundLabel fits the text into the row's width less the label insets and returns
		// it clipped, so text too wide for its row comes out cut as on screen.
		String text = SwingUtilities.layoutCompoundLabel(cell, cell.getFontMetrics(cell.getFont()), cell.getText(),
				cell.getIcon(), cell.getVerticalAlignment(), cell.getHorizontalAlignment(), cell.getVerticalTextPosition(),
				cell.getHorizontalTextPosition(), new Rectangle(insets.left, insets.top, row.width - insets.left - insets.right,
						row.height - insets.top - insets.bottom), new Rectangle(), new Rectangle(), cell.getIconTextGap());
		// A leaf shows without brackets, and a node with children adds their texts as a bracketed
		// list.
		return children.isEmpty() ? text : text + children;
	}

	/** The option dialog showing (a connection or slice dialog), or null. */
	private static Window optionDialog() {
		// This goes through onEdt itself, so unlike optionPane it must be called off the event
		// thread.
		return onEdt(() -> {
			for (Window window : Window.getWindows()) {
				// Only a showing OptionDialog counts, so a disposed one still listed by
				// Window.getWindows is skipped.
				if (window instanceof OptionDialog && window.isShowing()) {
					return window;
				}
			}
			return null;
		});
	}

	private static AbstractButton button(Container root, String label) {
		for (AbstractButton button : NodeHarness.<AbstractButton>find(root, AbstractButton.class)) {
			// Needs an exact text match and returns the first in layout order; finding none fails
			// the test.
			if (label.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static JOptionPane optionPane() {
		for (Window window : Window.getWindows()) {
			// Windows not showing are skipped without being searched, and the first window with a
			// pane wins.
			List<JOptionPane> panes = window.isShowing() ? find(window, JOptionPane.class) : Collections.<JOptionPane>emptyList();
			if (!panes.isEmpty()) {
				return panes.get(0);
			}
		}
		return null;
	}

	/** The components of the type inside the container, in layout order. */
	@SuppressWarnings("unchecked")
	private static <T> List<T> find(Container root, Class<? super T> type) {
		List<T> found = new ArrayList<T>();
		// The search is depth-first: a match comes before its own descendants, and a matching
		// container is still searched inside.
		for (Component component : root.getComponents()) {
			if (type.isInstance(component)) {
				found.add((T) component);
			}
			if (component instanceof Container) {
				found.addAll(NodeHarness.<T>find((Container) component, type));
			}
		}
		return found;
	}
}
