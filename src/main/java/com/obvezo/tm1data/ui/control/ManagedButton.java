/*
 * Adds a slice action beside the dimension tree. A click reads the selected dimension from the
 * dimensiontree element, shows a leaf chooser, and once the dialog closes writes the chosen
 * element into fields_to_cube through ManagedDimensionTree.storeEntry and asks the tree to
 * relabel. It neither gives nor takes drag data.
 */
package com.obvezo.tm1data.ui.control;

import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.tm1data.common.StructureHelper;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.tm1data.ui.dialog.OptionDialog;
import com.obvezo.tm1data.ui.panel.TM1LeafPanel;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Swing element with one button that slices the dimension selected in the dimension tree on one
 * of its leaf elements, chosen in a dialog.
 */
public class ManagedButton implements ManagedUIElement {

    private static final String SLICE_BUTTON = "slice.button";
    private static final String SLICE_DIALOG = "slice.dialog";
    private static final String DIMENSIONTREE_CONTROL = "dimensiontree";

    private ExtensionObjectSwingUI swingUI;

    private DefaultControlPanel layoutPanel;
    private AbstractButton button;

    public ManagedButton(ManagedPanelContext managedPanelContext) {
        swingUI = managedPanelContext.getExtensionObjectUI();

        button = UIUtilities.createButton(swingUI.getSwingResourceProvider(), SLICE_BUTTON);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sliceSelectedDimension();
            }
        });

        // Holds just the button at its natural size: no fill and no vertical weight.
        layoutPanel = new DefaultControlPanel("");
        layoutPanel.addComponent(button, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.LINE_START, new Insets(0,0,0,0));
    }

    /**
     * Lets the user choose a leaf element of the selected dimension and, on OK, stores the slice
     * as that dimension's entry in fields_to_cube. Does nothing while no dimension is selected.
     * The property is set from this method, so the peer leaves the tree update to it.
     */
    private void sliceSelectedDimension() {
        // Looked up on each click; the element registered as dimensiontree must be a
        // ManagedDimensionTree.
        ManagedDimensionTree dimTree = (ManagedDimensionTree) swingUI.getManagedUIElement(DIMENSIONTREE_CONTROL);
        String dimensionName = dimTree.getSelectedDimensionName();
        // The measure dimension also reads as no selection, so it cannot be sliced here.
        if (dimensionName == null) {
            return;
        }

        TM1LeafPanel leafPanel = new TM1LeafPanel("", swingUI);
        leafPanel.updateElementTree(dimensionName);

        Window window = SwingUtilities.getWindowAncestor(button);
        // The ancestor's type picks the Dialog or Frame constructor, so the chooser is owned by
        // the window holding the button.
        OptionDialog dialog = (window instanceof Dialog)
                ? new OptionDialog((Dialog) window, leafPanel, swingUI.getSwingResourceProvider(), SLICE_DIALOG)
                : new OptionDialog((Frame) window, leafPanel, swingUI.getSwingResourceProvider(), SLICE_DIALOG);
        dialog.setVisible(true);

        // Read after setVisible returns, which relies on that call blocking until the dialog
        // closes.
        String elementName = leafPanel.getElementName();
        // Both checks matter: OK with no element chosen stores nothing.
        if (dialog.isOK() && elementName != null) {
            // false picks the dimension map; the last argument true, where transferData passes
            // false, marks a slice, which replaces any field mapped to the dimension.
            ManagedDimensionTree.storeEntry(swingUI.getExtensionObject(), false, dimensionName,
                    StructureHelper.createDimensionStructure(elementName, dimensionName, true));
            // storeEntry changes only the property; labels redraw through this call.
            dimTree.updateMapInfo();
        }
        // Disposed on both OK and cancel.
        dialog.dispose();
    }

    public JComponent getComponent() {
        return button;
    }

    public List<JComponent> getFocusComponents() {
        return new ArrayList<JComponent>(Collections.singletonList(button));
    }

    public JComponent getLayoutComponent() {
        return layoutPanel;
    }

    public boolean canTransfer(List<Object> data) {
        // Drops are never accepted, and the other transfer methods give only an empty list or do
        // nothing.
        return false;
    }

    public List<Object> getTransferData(String operationId, boolean commit) {
        return new ArrayList<Object>();
    }

    public void transferData(List<Object> data) {
    }

    public boolean hasSelection() {
        return false;
    }

    public boolean isCopy() {
        return false;
    }
}
