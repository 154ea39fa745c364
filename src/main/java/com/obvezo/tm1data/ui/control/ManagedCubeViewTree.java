/*
 * Wraps a single-selection tree of cubes and their views in a labeled, scrolling panel that serves
 * as a transfer source for view selections. At construction it builds the components, restores any
 * tree previously stored in the session as a JSON string, and then lays out the label above the
 * scroll pane. Content is a JSON object whose "cubes" array holds cube objects, each with its own
 * "views" array. The inner tree class turns this into a hidden root with one child per cube and
 * one grandchild per view. getTransferData returns the operation id alone, or the id followed by
 * the selected view's cube and the view, so its lists hold either one or three entries.
 */
package com.obvezo.tm1data.ui.control;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.tm1data.ui.common.TM1CubeObject;
import com.obvezo.tm1data.ui.common.TM1ObjectTree;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ManagedCubeViewTree implements ManagedUIElement {

    /**
     * Session property key that may hold the tree as a serialized JSON string; it is read only
     * once, in initComponents.
     */
    private static final String CUBEVEWTREE = "retrieved_cube_view_tree";

    /**
     * Key passed to UIUtilities.createLabel to build the label above the tree.
     */
    private static final String CUBE_VIEW_TREE = "cube_view_tree";
    private static final String KEY_CUBES = "cubes";
    private static final String KEY_VIEWS = "views";

    private SwingResourceProvider provider;
    private ManagedPanelContext context;

    private DefaultControlPanel layoutPanel;
    private JLabel label;
    private CubeViewTree tree;
    private JScrollPane pane;

	/**
	 * The provider must be assigned before initComponents, because creating the label and the
	 * inner tree both read it. addCompoenets must run after initComponents, because it places the
	 * label and pane that initComponents creates.
	 */
	public ManagedCubeViewTree(ManagedPanelContext managedPanelContext) {
        this.provider = managedPanelContext.getExtensionObjectUI().getSwingResourceProvider();
        this.context = managedPanelContext;

        initComponents();
        addCompoenets();
    }

    public JComponent getComponent() {
        return tree;
    }

	public List<JComponent> getFocusComponents() {
        return new ArrayList<JComponent>(Collections.singletonList(tree));
    }

	public JComponent getLayoutComponent() {
        return layoutPanel;
    }

	public boolean canTransfer(List<Object> data) {
        return true;
    }

	/**
	 * The list always starts with operationId. Parent cube and view objects are added only when
	 * the selected node's type is "view", giving three entries; no selection, or a selected cube,
	 * leaves just the id. With commit set, the view is deselected after it is handed out.
	 */
	public List<Object> getTransferData(String operationId, boolean commit) {
        List<Object> data = new ArrayList<Object>();
        data.add(operationId);

        TreePath path = tree.getSelectionModel().getSelectionPath();
        if (path == null) {
            return data;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        // Every node built by constructTreeNode holds a TM1CubeObject, so this cast holds for
        // trees filled through that method.
        TM1CubeObject nodeData = (TM1CubeObject) node.getUserObject();

        if (nodeData.getType().equals("view")) {
            // constructTreeNode always adds view nodes directly under their cube node, so the
            // parent path ends at the owning cube.
            TreePath parentPath = path.getParentPath();
            DefaultMutableTreeNode cubeNode = (DefaultMutableTreeNode)parentPath.getLastPathComponent();
            TM1CubeObject cube = (TM1CubeObject) cubeNode.getUserObject();

            data.add(cube);
            data.add(nodeData);

            if (commit) {
                tree.removeSelectionPath(path);
            }
        }
        return data;
    }

    /**
     * Incoming data is ignored; this element only gives data out.
     */
    public void transferData(List<Object> data) {
    }

	public boolean hasSelection() {
        return tree.getSelectionCount() > 0;
    }

	public boolean isCopy() {
        return false;
    }

    public void setContent(JSONObject cubeViews) {
        tree.setContent(cubeViews);
    }

    private void initComponents() {
        layoutPanel = new DefaultControlPanel("");

        label = UIUtilities.createLabel(provider, CUBE_VIEW_TREE);
        tree = new CubeViewTree();
        // Single selection lets getTransferData read one selection path and still cover everything
        // the user picked.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // Hides the placeholder root, so cubes appear as the top-level entries.
        tree.setRootVisible(false);
        label.setLabelFor(tree);

        pane = new JScrollPane(tree);
        pane.setMinimumSize(new Dimension(100, 150));

        // retrieve tree contents from session, if existing
        String retrievedCubeViewTree = (String)((SwingFeatureUI)context).getControlManager().getPropertySetProvider().getProperty(CUBEVEWTREE);
        // A missing property leaves the tree empty. A parse failure, or JSON that is not an
        // object, ends in the catch below with the same result. An empty object is skipped.
        if (retrievedCubeViewTree != null) {
            try {
                JSONObject cubeViews = (JSONObject) JSON.parse(retrievedCubeViewTree);
                if (cubeViews != null && cubeViews.size() > 0) {
                    setContent(cubeViews);
                }
            } catch (Exception e) {
                // do nothing - continue with empty tree
            }
        }
    }

    private void addCompoenets() {
        layoutPanel.addComponent(label, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, new Insets(0,0,0,0));
        // The pane is the second entry, and its weights of 1.0 with BOTH fill give it all the
        // extra space. The label's vertical weight of 0.0 keeps it at its natural height.
        layoutPanel.addComponent(pane, 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.LINE_START, new Insets(0,0,0,0));
    }


    /**
     * The super call reads the outer provider field, so this class may only be created after the
     * outer constructor has set it.
     */
    class CubeViewTree extends TM1ObjectTree {
        CubeViewTree() {
            super(ManagedCubeViewTree.this.provider);
        }

        @SuppressWarnings("unchecked")
        protected DefaultMutableTreeNode constructTreeNode(JSONObject cubeViews) {
            TM1CubeObject server = new TM1CubeObject();
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(server);
            JSONArray cubes = (JSONArray)cubeViews.get(KEY_CUBES);
            for (int i = 0; i < cubes.size(); i++) {
                JSONObject cube = (JSONObject)cubes.get(i);
                TM1CubeObject cubeObj = TM1CubeObject.createTm1Object(cube);
                DefaultMutableTreeNode cubeNode = new DefaultMutableTreeNode(cubeObj);

                root.add(cubeNode);
                JSONArray views = (JSONArray)cube.get(KEY_VIEWS);
                for (int j = 0; j < views.size(); j++) {
                    JSONObject view = (JSONObject)views.get(j);
                    TM1CubeObject viewObj = TM1CubeObject.createTm1Object(view);
                    DefaultMutableTreeNode viewNode = new DefaultMutableTreeNode(viewObj);
                    cubeNode.add(viewNode);
                }
            }
            return root;
        }
    }
}
