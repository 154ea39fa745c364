/*
 * Read-only text field that shows a cube name and receives cubes through the ItemMover transfer
 * calls. initControl restores any earlier choice from the session under "<peerId>.selected_cube"
 * into cubeName but leaves the field blank; the name becomes visible once setControlValue or
 * setText runs. canTransfer accepts only two-entry lists whose second entry has type "cube".
 * transferData stores that entry's name and notifies the context. A committed getTransferData
 * clears the name and notifies as well.
 */
package com.obvezo.tm1data.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.tm1data.ui.common.DefaultPropertyControl;
import com.obvezo.tm1data.ui.common.TM1BaseObject;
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

public class SelectCubeControl extends DefaultPropertyControl implements ItemMover {

    private static final String SELECTED_CUBE = "selected_cube";

    private String cubeName;
    private String propertyName;

    private JTextComponent selectedCube;
    private DefaultControlPanel layoutPanel;
    private PropertyControlContext context;
    private SwingResourceProvider provider;

    public SelectCubeControl() {
    }

    public void disposeControl() {
    }

    /**
     * Never null: returns "" when nothing was restored or set.
     */
    public Object getControlValue() {
        if (cubeName == null) {
            return "";
        }
        return cubeName;
    }

    public void initControl(String propertyName, Properties props,
                            PropertyControlContext controlContext) {
        this.propertyName = propertyName;
        context = controlContext;
        provider = context.getExtensionObjectUI().getSwingResourceProvider();

        // retrieve the selected cube from session, if existing
        SwingFeatureUI swingUI = (SwingFeatureUI)context;
        String peerId = ((TM1UserInterfacePeer)swingUI.getSwingUIPeer()).getPeerID();
        // The key is the peer id, a dot and "selected_cube", for example "p1.selected_cube", so
        // each peer keeps its own saved cube.
        cubeName = (String)swingUI.getControlManager().getPropertySetProvider().getProperty(peerId + "." + SELECTED_CUBE);

        layoutPanel = new DefaultControlPanel("");

        selectedCube = UIUtilities.createTextFiled(provider, SELECTED_CUBE);
        selectedCube.setEditable(false);
        // Blank even when cubeName was just restored from the session.
        selectedCube.setText("");
        selectedCube.setMinimumSize(new Dimension (140, 30));

        layoutPanel.addComponent(selectedCube, 0, 0, 1, 1, 1, 0
                            , GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START
                            , new Insets(0,0,0,0));
    }

    /**
     * Updates the name and the field without notifying the context, unlike transferData and a
     * committed getTransferData.
     */
    public void setText(String text) {
        cubeName = text;
        selectedCube.setText(text);
        selectedCube.updateUI();
    }

    /**
     * A null value clears both the name and the shown text.
     */
    public void setControlValue(Object value) {
        if (value == null) {
            cubeName = "";
            selectedCube.setText("");
            selectedCube.updateUI();
            return;
        }

        cubeName = (String)value;
        // An empty string empties the shown text too.
        selectedCube.setText(cubeName);
        selectedCube.updateUI();
    }

    public JComponent getUIComponent() {
        return layoutPanel;
    }

    public JComponent getComponent() {
        return selectedCube;
    }

    public boolean isCopy() {
        return false;
    }

    public boolean hasSelection() {
        // Judged by the displayed text, not by cubeName, so a name restored from the session but
        // not yet shown counts as no selection.
        return selectedCube.getText().length() > 0;
    }

    public boolean canTransfer(List<Object> data) {
    	// Requires exactly two entries with the object at index 1. ManagedCubeViewTree's lists
    	// hold one or three entries, so they are refused here. A second entry that is not a
    	// TM1BaseObject throws ClassCastException.
    	if (data == null || data.size() != 2) {
    		return false;
    	}

        TM1BaseObject cube = (TM1BaseObject)data.get(1);
        if (cube.getType().equals("cube")) {
            return true;
        } else {
            return false;
        }
    }

    public List<Object> getTransferData(String operationId, boolean commit) {
        List<Object> data = new ArrayList<Object>();
        // On commit, the name and field are cleared and the property is reported as changed; the
        // returned list is empty in both cases.
        if (commit) {
            cubeName = "";
            selectedCube.setText("");
            context.notifyControlValueChanged(propertyName);
        }
        return data;
    }

    public void transferData(List<Object> data) {
        // The name comes from index 1, and notifying after setControlValue lets listeners read the
        // new value.
        TM1BaseObject cube = (TM1BaseObject)data.get(1);
        setControlValue(cube.getName());
        context.notifyControlValueChanged(propertyName);
    }
}
