/*
 * Read-only field that shows a cube and view pair as "[cube].[view]" and exposes it as a cube-view
 * structure built by StructureHelper. initControl restores the names from the session under
 * "<peerId>.selected_view" but does not fill the field text. transferData expects three entries
 * with the cube at index 1 and the view at index 2, the shape ManagedCubeViewTree's
 * getTransferData produces for a selected view. Clearing sets a structure with two empty names,
 * which blanks the text, makes the value null and notifies the context.
 */
package com.obvezo.tm1data.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.tm1data.common.StructureHelper;
import com.obvezo.tm1data.ui.common.DefaultPropertyControl;
import com.obvezo.tm1data.ui.common.TM1CubeObject;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.tm1data.ui.peer.TM1UserInterfacePeer;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class SelectViewControl extends DefaultPropertyControl implements ItemMover {

    private static final String SELECTED_VIEW = "selected_view";

    private String cubeName;
    private String viewName;
    private String propertyName;

    private JTextComponent selectedView;
    private DefaultControlPanel layoutPanel;
    private PropertyControlContext context;
    private SwingResourceProvider provider;

    public SelectViewControl() {
    }

    public void disposeControl() {
    }

    /**
     * Returns null unless both names are non-empty; for example, cube "Sales" with view "" gives
     * null.
     */
    public Object getControlValue() {
        if (cubeName == null || viewName == null) {
            return null;
        } else if (cubeName.length() == 0 || viewName.length() == 0) {
            return null;
        }
        return StructureHelper.createCubeView(cubeName, viewName);
    }

    public void initControl(String propertyName, Properties props,
                            PropertyControlContext controlContext) {
        this.propertyName = propertyName;
        this.context = controlContext;
        this.provider = context.getExtensionObjectUI().getSwingResourceProvider();

        // retrieve the selected view from session, if existing
        SwingFeatureUI swingUI = (SwingFeatureUI)context;
        String peerId = ((TM1UserInterfacePeer)swingUI.getSwingUIPeer()).getPeerID();
        // The restored structure carries "cube_name" and "view_name" attributes, read the same way
        // as in setControlValue.
        Structure cubeView = (Structure)swingUI.getControlManager().getPropertySetProvider().getProperty(peerId + "." + SELECTED_VIEW);
        if (cubeView != null) {
            cubeName = StructureHelper.getStringAttribute(cubeView, "cube_name");
            viewName = StructureHelper.getStringAttribute(cubeView, "view_name");
        }

        layoutPanel = new DefaultControlPanel("");

        selectedView = UIUtilities.createTextFiled(provider, SELECTED_VIEW);
        selectedView.setEditable(false);
        selectedView.setMinimumSize(new Dimension (100, 30));
        layoutPanel.addComponent(selectedView, 0, 0, 1, 1, 1, 0
                            , GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START
                            , new Insets(0,0,0,0));
    }

    /**
     * A null value is ignored and the current selection is kept, unlike SelectCubeControl, which
     * clears on null.
     */
    public void setControlValue(Object value) {
        if (value == null) {
            return;
        }

        Structure cubeView = (Structure)value;
        cubeName = StructureHelper.getStringAttribute(cubeView, "cube_name");
        viewName = StructureHelper.getStringAttribute(cubeView, "view_name");

        // Text is shown only when both names are set; for example, "Sales" and "Default" display
        // as [Sales].[Default].
        if (cubeName.length() != 0 && viewName.length() != 0) {
            selectedView.setText("[" + cubeName + "].[" + viewName + "]");
        } else {
            selectedView.setText("");
        }
        // Every non-null set notifies the context, including transfers and clears, so transferData
        // and getTransferData need not notify themselves.
        context.notifyControlValueChanged(propertyName);
        selectedView.updateUI();
    }

    public JComponent getUIComponent() {
        return layoutPanel;
    }

    public JComponent getComponent() {
        return selectedView;
    }

    public boolean isCopy() {
        return false;
    }

    public boolean hasSelection() {
        // Based on the displayed text, so names restored in initControl but not yet shown count as
        // no selection.
        return selectedView.getText().length() > 0;
    }

    public boolean canTransfer(List<Object> data) {
        // Only the entry count is checked; the entry types are not.
        return data.size() == 3;
    }

    public List<Object> getTransferData(String operationId, boolean commit) {
        List<Object> data = new ArrayList<Object>();
        if (commit) {
            // Clears via empty names, so the field blanks and getControlValue returns null; the
            // returned list is empty.
            setControlValue(StructureHelper.createCubeView("", ""));
        }
        return data;
    }

    public void transferData(List<Object> data) {
        // Index 0 holds the operation id and is skipped.
        TM1CubeObject cube = (TM1CubeObject)data.get(1);
        TM1CubeObject view = (TM1CubeObject)data.get(2);
        Structure cubeView = StructureHelper.createCubeView(cube.getName(), view.getName());
        setControlValue(cubeView);
    }
}
