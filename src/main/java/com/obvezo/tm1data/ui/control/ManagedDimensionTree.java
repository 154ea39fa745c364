/*
 * Manages the cube's dimension tree and the fields_to_cube mapping that drag and drop edits.
 * setContent rebuilds the tree with one child per dimension; updateMeasureDimension then fills the
 * measure dimension's node with its elements, which turns that node from a mappable dimension into
 * a holder of mappable elements. The transfer methods act on the single selected node and write
 * through storeEntry, which replaces the whole structure. Labels are computed from the property
 * when drawn, so updateMapInfo must follow a change for the tree to show it.
 */
package com.obvezo.tm1data.ui.control;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.tm1data.common.StructureHelper;
import com.obvezo.tm1data.ui.common.TM1BaseObject;
import com.obvezo.tm1data.ui.common.TM1ObjectTree;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Swing element showing the dimensions of the selected cube under a node for the cube, with the
 * measure dimension's elements under its node. Input fields moved onto a dimension or a measure
 * element are kept in tm1Exporter.fields_to_cube and shown on their node.
 * The content can be changed from any thread; the tree itself changes on the event thread.
 */
public class ManagedDimensionTree implements ManagedUIElement {

    /**
     * Read from the node on each use, never cached here.
     */
    private static final String FIELDS_TO_CUBE = "tm1Exporter.fields_to_cube";
    /**
     * Property control whose value names the cube shown as root.
     */
    private static final String SELECTED_CUBE = "tm1Exporter.selected_cube";
    private static final String MEASURE_DIMENSION_NAME = "measure_dimension_name";
    private static final String CUBE_DIMENSION_TREE = "cube_dimension_tree";

    private static final String KEY_DIMENSIONS = "dimensions";
    private static final String KEY_ELEMENTS = "elements";
    private static final String TYPE_DIMENSION = "dimension";
    private static final String TYPE_ELEMENT = "element";

    // attribute indexes of fields_to_cube
    public static final int MEASURE_MAP = 0;
    /**
     * Index 0 holds measure-element entries and 1 dimension entries; storeEntry writes by these
     * indexes while getMap reads by tag, so both must name the same lists.
     */
    public static final int DIMENSION_MAP = 1;

    private ExtensionObjectSwingUI swingUI;

    private DefaultControlPanel layoutPanel;
    private JLabel label;
    private DimensionTree tree;
    private JScrollPane pane;

    /**
     * The node of the measure dimension, once its elements are shown; null before.
     */
    private DefaultMutableTreeNode measureNode;

    public ManagedDimensionTree(ManagedPanelContext managedPanelContext) {
        swingUI = managedPanelContext.getExtensionObjectUI();

        label = UIUtilities.createLabel(swingUI.getSwingResourceProvider(), CUBE_DIMENSION_TREE);
        tree = new DimensionTree();
        // Single selection, because every transfer method reads only the last selected node.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        label.setLabelFor(tree);

        pane = new JScrollPane(tree);
        pane.setMinimumSize(new Dimension(100, 150));

        layoutPanel = new DefaultControlPanel("");
        layoutPanel.addComponent(label, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, new Insets(0,0,0,0));
        // The label takes no vertical weight, so the tree gets all spare height.
        layoutPanel.addComponent(pane, 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.LINE_START, new Insets(0,0,0,0));
    }

    /**
     * Shows the dimensions of {"dimensions":[{"type":"dimension","name":..}]} under a node for the
     * selected cube; null clears the tree.
     */
    public void setContent(final JSONObject cubeDimensions) {
        UIUtilities.onEventThread(new Runnable() {
            public void run() {
                // Reset with the rebuild because the old node belongs to the replaced model; a
                // stale one would skew getDimensionCount and isDimension.
                measureNode = null;
                tree.setContent(cubeDimensions);
            }
        });
    }

    /**
     * Shows the elements of {"elements":[{"type":"element","name":..}]} under the node of the
     * dimension named by the node property measure_dimension_name.
     */
    public void updateMeasureDimension(final JSONObject measureElements) {
        // Read on the calling thread, before the task is queued.
        final String measureName = (String) swingUI.getExtensionObject().getProperty(MEASURE_DIMENSION_NAME);
        UIUtilities.onEventThread(new Runnable() {
            public void run() {
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                // Matched by name among the root's direct children; with equal names the last
                // wins, and a null name matches none.
                for (int i = 0; i < root.getChildCount(); i++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
                    if (getObject(node).getName().equals(measureName)) {
                        measureNode = node;
                    }
                }
                // The tree may already show another cube, without this measure dimension.
                if (measureNode == null) {
                    return;
                }
                // Children are changed on the node directly, so nodeStructureChanged tells the
                // model afterwards; clearing first keeps a repeated call from adding duplicates.
                measureNode.removeAllChildren();
                // The reply must carry an elements array; each entry keeps its own type, and only
                // type element makes a node mappable.
                for (Object element : (JSONArray) measureElements.get(KEY_ELEMENTS)) {
                    measureNode.add(new DefaultMutableTreeNode(TM1BaseObject.createTm1Object((JSONObject) element)));
                }
                ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(measureNode);
                tree.expandPath(new TreePath(measureNode.getPath()));
            }
        });
    }

    /**
     * The number of dimensions shown, the measure dimension left out.
     */
    public int getDimensionCount() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // E.g. Region, Year and Measures give 2 once the measure elements are loaded and 3 before.
        // Not queued, so call it on the event thread.
        return root.getChildCount() - (measureNode == null ? 0 : 1);
    }

    /**
     * Shows again on every node what tm1Exporter.fields_to_cube maps to it.
     */
    public void updateMapInfo() {
        UIUtilities.onEventThread(new Runnable() {
            public void run() {
                DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                // Visits every node, root included; nodeChanged makes each one relabel through
                // convertValueToText.
                Enumeration<?> nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
                while (nodes.hasMoreElements()) {
                    model.nodeChanged((DefaultMutableTreeNode) nodes.nextElement());
                }
            }
        });
    }

    /**
     * The name of the selected dimension, or null when no dimension other than the measure
     * dimension is selected.
     */
    String getSelectedDimensionName() {
        DefaultMutableTreeNode node = getSelectedNode();
        // The cube root and measure elements fail isDimension by type, the measure node by
        // identity.
        return (node != null && isDimension(node)) ? getObject(node).getName() : null;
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

    /**
     * Takes [operationId, fieldName] while a dimension (not the measure dimension) or a measure
     * element is selected.
     */
    public boolean canTransfer(List<Object> data) {
        DefaultMutableTreeNode node = getSelectedNode();
        // At least two items: index 0 is the operation id, index 1 the field name read by
        // transferData.
        return data.size() > 1 && node != null && isMappable(node);
    }

    /**
     * Maps the field at index 1 onto the selected dimension or measure element, replacing what was
     * mapped to it.
     */
    public void transferData(List<Object> data) {
        // Call only after canTransfer accepted the data; it needs a selection and an index 1.
        String fieldName = (String) data.get(1);
        TM1BaseObject object = getObject(getSelectedNode());
        // Element nodes are only ever added under the measure node, so type element means a
        // measure element.
        boolean measure = object.getType().equals(TYPE_ELEMENT);
        Structure entry = measure ? StructureHelper.createElementStructure(fieldName, object.getName(), false)
                : StructureHelper.createDimensionStructure(fieldName, object.getName(), false);
        // Replaces any mapping on this node; labels refresh only when updateMapInfo runs.
        storeEntry(swingUI.getExtensionObject(), measure, object.getName(), entry);
    }

    /**
     * List layout: the operation id, then the field mapped to the selected node; a node without a
     * mapped field (nothing, or a slice) gives [operationId]. On commit the node's entry is removed.
     */
    public List<Object> getTransferData(String operationId, boolean commit) {
        List<Object> data = new ArrayList<Object>();
        data.add(operationId);

        DefaultMutableTreeNode node = getSelectedNode();
        Structure entry = (node == null) ? null : findEntry(node);
        if (entry == null) {
            return data;
        }
        // A slice names an element, not a field, so it is not handed out, though commit below
        // still removes it.
        if (!isSlice(entry)) {
            data.add(StructureHelper.getStringAttribute(entry, StructureHelper.FIELD_NAME_TAG));
        }
        if (commit) {
            TM1BaseObject object = getObject(node);
            storeEntry(swingUI.getExtensionObject(), object.getType().equals(TYPE_ELEMENT), object.getName(), null);
        }
        return data;
    }

    public boolean hasSelection() {
        // Counts any selected node, including the root that the transfer methods ignore.
        return tree.getSelectionCount() > 0;
    }

    public boolean isCopy() {
        return false;
    }

    /**
     * Makes entry the one entry of the named measure element (measure true) or dimension in
     * tm1Exporter.fields_to_cube and stores the changed structure; a null entry removes the
     * name's entry.
     */
    static void storeEntry(ExtensionObject extensionObject, boolean measure, String name, Structure entry) {
        Structure fieldsToCube = (Structure) extensionObject.getProperty(FIELDS_TO_CUBE);
        // The stored list is copied before editing, so the old structure never changes in place.
        List<Structure> map = new ArrayList<Structure>(getMap(fieldsToCube, measure));
        // Only the first match is removed; every write going through here keeps at most one entry
        // per name.
        int index = indexOf(map, measure, name);
        if (index >= 0) {
            map.remove(index);
        }
        if (entry != null) {
            map.add(entry);
        }
        // E.g. mapping field Amount onto element Units drops any old Units entry, adds the new
        // one, and puts the list at index 0 of a new structure.
        Structure newStructure = fieldsToCube.changeAttributeValue(measure ? MEASURE_MAP : DIMENSION_MAP, map);
        // Storing the new structure is what records the change on the node.
        extensionObject.setProperty(FIELDS_TO_CUBE, newStructure);
    }

    /**
     * The unchecked cast trusts the attribute to hold a list of Structure.
     */
    @SuppressWarnings("unchecked")
    private static List<Structure> getMap(Structure fieldsToCube, boolean measure) {
        return (List<Structure>) fieldsToCube.getAttributeValue(measure ? StructureHelper.ELEMENTMAP_TAG
                : StructureHelper.DIMENSIONMAP_TAG);
    }

    private static int indexOf(List<Structure> map, boolean measure, String name) {
        String nameTag = measure ? StructureHelper.ELEMENT_NAME_TAG : StructureHelper.DIMENSION_NAME_TAG;
        for (int i = 0; i < map.size(); i++) {
            if (StructureHelper.getStringAttribute(map.get(i), nameTag).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSlice(Structure entry) {
        // A missing or null slice flag counts as false.
        return Boolean.TRUE.equals(entry.getAttributeValue(StructureHelper.SLICE_ON_TAG));
    }

    /**
     * The fields_to_cube entry of a dimension or measure element node, or null.
     */
    private Structure findEntry(DefaultMutableTreeNode node) {
        if (!isMappable(node)) {
            return null;
        }
        boolean measure = getObject(node).getType().equals(TYPE_ELEMENT);
        // Read fresh on every call, including each repaint, so labels follow the latest stored
        // mapping.
        List<Structure> map = getMap((Structure) swingUI.getExtensionObject().getProperty(FIELDS_TO_CUBE), measure);
        int index = indexOf(map, measure, getObject(node).getName());
        return (index < 0) ? null : map.get(index);
    }

    private DefaultMutableTreeNode getSelectedNode() {
        return (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
    }

    private boolean isDimension(DefaultMutableTreeNode node) {
        // Identity with measureNode, not the name, keeps the measure dimension out, so until its
        // elements load it counts as a plain dimension.
        return getObject(node).getType().equals(TYPE_DIMENSION) && node != measureNode;
    }

    private boolean isMappable(DefaultMutableTreeNode node) {
        // Plain dimensions and measure elements only; the cube root and the measure node are not
        // mappable.
        return isDimension(node) || getObject(node).getType().equals(TYPE_ELEMENT);
    }

    private static TM1BaseObject getObject(DefaultMutableTreeNode node) {
        return (TM1BaseObject) node.getUserObject();
    }

    /**
     * Inner class so drawing can reach findEntry and this element's swingUI.
     */
    class DimensionTree extends TM1ObjectTree {
        DimensionTree() {
            super(swingUI.getSwingResourceProvider());
        }

        protected DefaultMutableTreeNode constructTreeNode(JSONObject cubeDimensions) {
            // The root's name comes from the selected_cube control's value, not from the reply.
            String cubeName = (String) swingUI.getPropertyControl(SELECTED_CUBE).getControlValue();
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(new TM1BaseObject(cubeName, "cube"));
            // The reply must carry a dimensions array; each entry keeps its own type.
            for (Object dimension : (JSONArray) cubeDimensions.get(KEY_DIMENSIONS)) {
                root.add(new DefaultMutableTreeNode(TM1BaseObject.createTm1Object((JSONObject) dimension)));
            }
            return root;
        }

        /**
         * A mapped node reads "Region <- Region" for a field on a dimension, "Version = Actual" for
         * a dimension sliced on an element and "Units <- Amount" for a field on a measure element.
         */
        @Override
        public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {
            String text = super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
            // Looked up on every repaint; a node that is not mappable has no entry and keeps its
            // plain name.
            Structure entry = findEntry((DefaultMutableTreeNode) value);
            if (entry == null) {
                return text;
            }
            // A slice keeps its element under the field name tag, so one attribute fills both
            // forms.
            String arrow = isSlice(entry) ? " = " : " <- ";
            return text + arrow + StructureHelper.getStringAttribute(entry, StructureHelper.FIELD_NAME_TAG);
        }
    }
}
