/*
 * JTree base that swaps in a whole new model whenever content is set; subclasses turn the JSON
 * reply into the root node through constructTreeNode.
 */
package com.obvezo.tm1data.ui.common;

import com.ibm.json.java.JSONObject;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree of TM1 objects whose nodes a subclass builds from a JSON reply.
 */
public abstract class TM1ObjectTree extends JTree {

    /**
     * The subclasses hand in the dialog's resource provider; the tree itself shows only names.
     */
    public TM1ObjectTree(SwingResourceProvider provider) {
        // Starts with a blank root so the tree has a model before content arrives.
        super(new DefaultTreeModel(emptyRoot()));
    }

    /**
     * Shows the nodes built from the JSON object; null empties the tree.
     */
    public void setContent(JSONObject json) {
        DefaultMutableTreeNode root = (json == null) ? emptyRoot() : constructTreeNode(json);
        // A new model, not an edit, so selection and expansion start over.
        setModel(new DefaultTreeModel(root));
    }

    protected abstract DefaultMutableTreeNode constructTreeNode(JSONObject json);

    private static DefaultMutableTreeNode emptyRoot() {
        return new DefaultMutableTreeNode(new TM1BaseObject("", ""));
    }
}
