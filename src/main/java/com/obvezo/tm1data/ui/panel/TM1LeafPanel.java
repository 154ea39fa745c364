/*
 * Lets the user pick one leaf element of a TM1 dimension from a tree, with a find box for jumping
 * between matching elements. updateElementTree(String) records the dimension name and fetches its
 * elements through the peer's interactor on a new thread. The result is applied to the tree on the
 * event dispatch thread, but only if the dimension name has not changed in the meantime.
 * ElementTree builds a root node for the dimension with one child for each element of level 0. The
 * find button and the tree's selection listener share currentIndex, and getElementName returns the
 * selected element's name or null.
 */
package com.obvezo.tm1data.ui.panel;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.tm1data.peer.TM1ExtensionObjectPeer;
import com.obvezo.tm1data.ui.common.TM1BaseObject;
import com.obvezo.tm1data.ui.common.TM1ObjectTree;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class TM1LeafPanel extends DefaultControlPanel implements TreeSelectionListener {

    private static final String KEY_ELEMENTS = "elements"; //$NON-NLS-1$

    private static final String KEY_FIND = "slice.dialogfind"; //$NON-NLS-1$

    private static final String KEY_BUTTON = "slice.dialogfindnext"; //$NON-NLS-1$

    private SwingResourceProvider provider;

    private TM1ExtensionObjectPeer peer;

    private ExtensionObjectSwingUI swingUI;

    private JLabel findLabel;

    private JTextField findText;

    private JButton findButton;

    private ElementTree tree;

    private String dimensionName;

    /**
     * Child index at which the next search starts. The search advances it past each checked child,
     * and valueChanged overwrites it with the row of each new selection.
     */
    private int currentIndex;

    private JScrollPane scrollPane;

    public TM1LeafPanel( String title, ExtensionObjectSwingUI swingUI ) {
	super(title);
	this.swingUI = swingUI;
	this.provider = swingUI.getSwingResourceProvider();
	// The extension object's peer must be a TM1ExtensionObjectPeer; its interactor supplies the
	// dimension elements.
	peer = (TM1ExtensionObjectPeer) swingUI.getExtensionObject().getExtensionObjectPeer();
	dimensionName = ""; //$NON-NLS-1$
	currentIndex = 0;
	initComponents();
	addComponents();
    }

    private void initComponents() {

	findLabel = UIUtilities.createLabel(provider, KEY_FIND);
	findText = (JTextField) UIUtilities.createTextFiled(provider, null);
	findText.setColumns(20);

	findButton = (JButton) UIUtilities.createButton(provider, KEY_BUTTON);
	findButton.addActionListener(new ActionListener() {

	    public void actionPerformed( ActionEvent e ) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		int childCount = root.getChildCount();
		// An empty search text or an empty tree returns at once, leaving the selection unchanged.
		if (childCount == 0 || findText.getText().length() == 0)
		    return;

		// Checks each child at most once, wrapping to 0 at the end. For example, with children
		// Jan, Feb and Mar, currentIndex 0 and text "ar", it tests Jan and Feb, matches Mar and
		// leaves currentIndex at 3. With no match, currentIndex ends where it started and nothing
		// is selected.
		int searchCount = 0;
		while (searchCount < childCount) {
		    searchCount++;
		    // Also catches the -1 that valueChanged stores when the selected path has no visible
		    // row.
		    if (currentIndex < 0 || currentIndex >= childCount) {
			currentIndex = 0;
		    }
		    DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(currentIndex);
		    currentIndex++;

		    TM1BaseObject elementObj = (TM1BaseObject) child.getUserObject();
		    if (elementObj.getName().toLowerCase().contains(findText.getText().toLowerCase())) {
			// Selects the row whose number is the index just past the match, which is the matched
			// child's row when the root occupies row 0.
			tree.setSelectionRow(currentIndex == 0 ? 1 : currentIndex);
			Rectangle visibleRec = tree
				.getPathBounds(tree.getPathForRow(currentIndex));
			tree.scrollRectToVisible(visibleRec);
			break;
		    }
		}
		tree.updateUI();
	    }
	});

	findLabel.setLabelFor(findText);

	tree = new ElementTree();
	tree.addTreeSelectionListener(this);
	// Single selection makes the last selected path component the only selected node, which
	// getElementName relies on.
	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	scrollPane = new JScrollPane(tree);
	scrollPane.setMinimumSize(new Dimension(300, 400));
	scrollPane.setPreferredSize(new Dimension(300, 420));
    }

    private void addComponents() {

	addComponent(findLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, new Insets(
		20, 10, 0, 2));
	addComponent(findText, 0, 1, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, new Insets(20,
		2, 0, 2));
	addComponent(findButton, 0, 2, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, new Insets(
		20, 2, 0, 10));
	// The tree's scroll pane spans the find row's three columns and fills its cell in both
	// directions.
	addComponent(scrollPane, 1, 0, 3, 1, 0, 0, GridBagConstraints.BOTH, GridBagConstraints.LINE_START, new Insets(
		4, 10, 20, 10));
    }

    public String getElementName() {
	// Returns null when nothing is selected or when the root is selected, because the root's
	// object has the type "dimension".
	DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
	if (node != null) {
	    TM1BaseObject obj = (TM1BaseObject) node.getUserObject();
	    if (obj.getType().equals("dimension")) { //$NON-NLS-1$
		return null;
	    }
	    return obj.getName();
	}
	return null;
    }

    public void updateElementTree( String dName ) {
	dimensionName = dName;
	// Each call starts a separate thread with no cancellation; results for an outdated name are
	// dropped later by the name check on the event dispatch thread.
	handleThreadListDimensionElements();
    }

    public String getDimensionName() {
	return dimensionName;
    }

    private void handleThreadListDimensionElements() {
	Thread myThread = new Thread() {

	    @Override
	    public void run() {
		handleListDimensionElements();
	    }
	};
	myThread.start();
    }

    private void handleListDimensionElements() {
	// Runs on the worker thread; the tree itself is updated on the EDT
	final String dName = dimensionName;
	// A null dimension name skips the request entirely, leaving the tree as it is.
	final JSONObject dimElements = dName == null ? null : peer.getInteractor()
		.listDimensionElements(swingUI.getControlValues(), dName);

	// A null or empty result, or one for a dimension no longer shown, leaves the current tree
	// contents unchanged.
	if (dimElements != null && dimElements.size() > 0) {
	    SwingUtilities.invokeLater(new Runnable() {

		public void run() {
		    if (dName.equals(dimensionName)) {
			updateElementTree(dimElements);
		    }
		}
	    });
	}
    }

    private void updateElementTree( JSONObject dimElements ) {
	if (dimElements == null) {
	    // A null result empties the tree.
	    tree.setContent(null);
	    return;
	}
	if (dimElements.size() > 0) {
	    try {
		tree.setContent(dimElements);
	    } catch (Exception ex) {
		tree.setContent(null);
	    }
	}
    }

    /**
     * Clears only the tree; dimensionName is kept, so a fetch still running for the same name can
     * refill it.
     */
    public void clearElementTree() {
	tree.setContent(null);
    }

    public void addTreeSelectionListener( final TreeSelectionListener listener ) {
	// Added listeners run alongside this panel's own listener, which keeps currentIndex up to
	// date.
	tree.addTreeSelectionListener(listener);
    }

    public void valueChanged( TreeSelectionEvent e ) {
	// Stores the row of the changed path, e.g. selecting the second child stores 2 when the root
	// is on row 0.
	currentIndex = tree.getRowForPath(e.getPath());
    }

    private class ElementTree extends TM1ObjectTree {

	ElementTree() {
	    super(provider);
	}

	@Override
	protected DefaultMutableTreeNode constructTreeNode( JSONObject dimElements ) {
	    // The root takes the dimension name current at build time.
	    TM1BaseObject dimension = new TM1BaseObject(dimensionName, "dimension"); //$NON-NLS-1$
	    DefaultMutableTreeNode root = new DefaultMutableTreeNode(dimension);
	    JSONArray elements = (JSONArray) dimElements.get(KEY_ELEMENTS);
	    for (int i = 0; i < elements.size(); i++) {
		JSONObject element = (JSONObject) elements.get(i);
		// The level must be a Long 0, because equals also compares types and an Integer 0 would
		// not match. An element without a level entry throws here.
		if (element.get("level").equals(Long.valueOf(0))) { //$NON-NLS-1$
		    TM1BaseObject elementObj = TM1BaseObject.createTm1Object(element);
		    DefaultMutableTreeNode elementNode = new DefaultMutableTreeNode(elementObj);
		    root.add(elementNode);
		}
	    }
	    return root;
	}

    }
}
