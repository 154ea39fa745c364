/*
 * Shows a localized warning label while the node's selected-cube property is empty, and hides it
 * otherwise. The constructor sets the first visibility from that property. After that, only
 * setVisible changes it, and it does so through the event thread. The element offers no focus
 * targets and takes no part in data transfer.
 */
package com.obvezo.tm1data.ui.control;

import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.tm1data.ui.common.UIUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Swing element with a warning text, shown while no cube is selected to export to.
 */
public class ManagedWarningLabel implements ManagedUIElement {

    /**
     * These are the resource key the label text is looked up by and the node property that names
     * the chosen cube.
     */
    private static final String WARNING_TEXT = "warning.no_cube";
    private static final String SELECTED_CUBE = "tm1Exporter.selected_cube";

    private JLabel label;

    public ManagedWarningLabel(ManagedPanelContext managedPanelContext) {
        ExtensionObjectSwingUI swingUI = managedPanelContext.getExtensionObjectUI();
        label = UIUtilities.createLabel(swingUI.getSwingResourceProvider(), WARNING_TEXT);

        String cubeName = (String) swingUI.getExtensionObject().getProperty(SELECTED_CUBE);
        // Null and the empty string both count as no cube, so a node whose cube was cleared to ""
        // still shows the warning.
        label.setVisible(cubeName == null || cubeName.length() == 0);
    }

    /**
     * May be called from any thread; the label changes on the event thread.
     */
    public void setVisible(final boolean visible) {
        UIUtilities.onEventThread(new Runnable() {
            public void run() {
                label.setVisible(visible);
            }
        });
    }

    public JComponent getComponent() {
        return label;
    }

    public List<JComponent> getFocusComponents() {
        // A fresh empty list is returned on each call, so nothing in this element is offered for
        // focus.
        return new ArrayList<JComponent>();
    }

    public JComponent getLayoutComponent() {
        return label;
    }

    public boolean canTransfer(List<Object> data) {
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
