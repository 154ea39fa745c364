/*
 * Dimension list for the view's column axis: it places the inherited dimension pane and fills it
 * from the column array.
 */
package com.obvezo.tm1data.ui.control;

import com.ibm.json.java.JSONObject;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Lists the column dimensions of the selected cube view, the measure dimension first.
 */
public class ColumnDimensionControl extends DimensionControl {

    @Override
    protected void addCompoenets() {
        // The pane is the only component, filling the panel with weight 1.0 both ways and no
        // insets.
        layoutPanel.addComponent(dimensionPane, 0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.BOTH, GridBagConstraints.LINE_START,
                new Insets(0, 0, 0, 0));
    }

    /**
     * Fills the list from the "column" dimensions of the view; null clears it.
     * 
     * @param viewDimensions
     */
    public void setContent(JSONObject viewDimensions) {
        setListContent(viewDimensions, "column");
    }
}
