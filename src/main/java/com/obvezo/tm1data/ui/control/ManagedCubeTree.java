/*
 * Shows cubes only by handing ManagedCubeViewTree a copy of the reply with every cube's views
 * emptied, and hands the selected node's user object out as drag data.
 */
package com.obvezo.tm1data.ui.control;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.framework.ui.swing.ManagedPanelContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Swing element showing the cubes of the cube views as a one-level tree. The selected cube is
 * handed out as transfer data for SelectCubeControl to take.
 */
public class ManagedCubeTree extends ManagedCubeViewTree {

    private static final String KEY_CUBES = "cubes";
    private static final String KEY_VIEWS = "views";

    public ManagedCubeTree(ManagedPanelContext managedPanelContext) {
        super(managedPanelContext);
    }

    /**
     * List layout: the operation id, then the selected cube's TM1CubeObject; no selection gives
     * [operationId]. On commit the selection is cleared.
     */
    @Override
    public List<Object> getTransferData(String operationId, boolean commit) {
        List<Object> data = new ArrayList<Object>();
        // The id always comes first, so a list of size one means no selection.
        data.add(operationId);

        JTree tree = (JTree) getComponent();
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return data;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // The node's user object goes out as the base tree built it, without conversion.
        data.add(node.getUserObject());
        if (commit) {
            // A committed move leaves no cube selected.
            tree.removeSelectionPath(path);
        }
        return data;
    }

    /**
     * Shows the cubes without their views; null clears the tree.
     */
    @Override
    public void setContent(JSONObject cubeViews) {
        super.setContent(cubeViews == null ? null : withoutViews(cubeViews));
    }

    /**
     * Copies instead of editing, so the caller's reply keeps its views; each cube is a shallow
     * copy with an empty views array. E.g. {cubes:[{name:Sales,views:[Default]}]} becomes
     * {cubes:[{name:Sales,views:[]}]}. The reply must carry a cubes array.
     */
    private static JSONObject withoutViews(JSONObject cubeViews) {
        JSONArray cubes = new JSONArray();
        for (Object cube : (JSONArray) cubeViews.get(KEY_CUBES)) {
            JSONObject cubeCopy = new JSONObject();
            cubeCopy.putAll((JSONObject) cube);
            cubeCopy.put(KEY_VIEWS, new JSONArray());
            cubes.add(cubeCopy);
        }
        JSONObject copy = new JSONObject();
        copy.putAll(cubeViews);
        copy.put(KEY_CUBES, cubes);
        return copy;
    }
}
