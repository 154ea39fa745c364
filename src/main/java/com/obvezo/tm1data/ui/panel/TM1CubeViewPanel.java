package com.obvezo.tm1data.ui.panel;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.tm1data.ui.control.ManagedCubeTree;
import com.obvezo.tm1data.ui.control.ManagedCubeViewTree;

/**
 * Factory for the cube and cube-view tree elements. The context stored at init is passed to each
 * element it creates, so initManagedPanel must run first.
 */
public class TM1CubeViewPanel implements ManagedPanel {

    private static String ID_CUBE_VIEW_TREE = "cubeViewTree"; //$NON-NLS-1$

    private static String ID_CUBE_TREE = "cubeTree"; //$NON-NLS-1$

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
	}
	return null;
    }
}
