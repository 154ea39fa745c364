package com.obvezo.tm1data.ui.panel;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.tm1data.ui.control.ManagedButton;
import com.obvezo.tm1data.ui.control.ManagedCubeTree;
import com.obvezo.tm1data.ui.control.ManagedCubeViewTree;
import com.obvezo.tm1data.ui.control.ManagedDimensionTree;
import com.obvezo.tm1data.ui.control.ManagedWarningLabel;

/**
 * Factory for the cube and cube-view trees and the export dialog's dimension tree, warning text
 * and slice button. The context stored at init is passed to each element it creates, so
 * initManagedPanel must run first.
 */
public class TM1CubeViewPanel implements ManagedPanel {

    private static String ID_CUBE_VIEW_TREE = "cubeViewTree"; //$NON-NLS-1$

    private static String ID_CUBE_TREE = "cubeTree"; //$NON-NLS-1$

    private static String ID_DIMENSION_TREE = "dimensiontree"; //$NON-NLS-1$

    private static String ID_WARNING_TEXT = "warningText"; //$NON-NLS-1$

    private static String ID_SLICE_BUTTON = "sliceButton"; //$NON-NLS-1$

    private ManagedPanelContext context;

    public TM1CubeViewPanel() {
    }

    public void initManagedPanel( String panelID, Properties configuration, ManagedPanelContext managedPanelContext ) {
	this.context = managedPanelContext;
    }

    public void disposeManagedPanel() {
    }

    /**
     * Returns null for any unknown id.
     */
    public ManagedUIElement createManagedUIElement( String id ) {

	if ( id.equals(ID_CUBE_VIEW_TREE) ) {
	    return new ManagedCubeViewTree(context);
	} else if ( id.equals(ID_CUBE_TREE) ) {
	    return new ManagedCubeTree(context);
	} else if ( id.equals(ID_DIMENSION_TREE) ) {
	    return new ManagedDimensionTree(context);
	} else if ( id.equals(ID_WARNING_TEXT) ) {
	    return new ManagedWarningLabel(context);
	} else if ( id.equals(ID_SLICE_BUTTON) ) {
	    return new ManagedButton(context);
	}
	return null;
    }
}
