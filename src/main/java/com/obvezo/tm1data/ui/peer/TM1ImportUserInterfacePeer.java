/*
 * Lists the dimensions of the selected cube view for the import dialog and fills the column, row
 * and context dimension controls with them. A value change of the selected view control, while a
 * host is set, runs the listing on a new thread that the caller joins; a refresh runs it directly
 * once the base refresh succeeds. The listing stores the serialized dimensions in the
 * selected_tree property. It then queues the control update on the Swing event thread. The cube
 * view tree is filled from the cube views it is given.
 */
package com.obvezo.tm1data.ui.peer;

import com.ibm.json.java.JSONObject;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.tm1data.common.StructureHelper;
import com.obvezo.tm1data.interaction.TM1Interactor;
import com.obvezo.tm1data.ui.control.ColumnDimensionControl;
import com.obvezo.tm1data.ui.control.ContextDimensionControl;
import com.obvezo.tm1data.ui.control.FieldsTable;
import com.obvezo.tm1data.ui.control.ManagedCubeViewTree;
import com.obvezo.tm1data.ui.control.RowDimensionControl;
import com.obvezo.tm1data.ui.control.SelectViewControl;

import java.io.IOException;

import javax.swing.SwingUtilities;

public class TM1ImportUserInterfacePeer extends TM1UserInterfacePeer
{
    // Properties
	// For SelectViewDimensions of cube_view
	private static final String SELECTED_COL_DIMENSION = "selected_column_dimension";
	private static final String SELECTED_ROW_DIMENSION = "selected_row_dimension";
	private static final String SELECTED_CONTEXT_DIMENSION = "selected_context_dimension";
	private static final String SELECTED_TREE = "selected_tree"; // serialized view dimensions

	// control names 
	private static final String CUBEVIEWTREE_CONTROL = "cubeViewTree";
	
	// property names
	private static final String SELECTED_VIEW_CONTROL = "selected_view";
	
	// for SelectView
	private static final String SELECTED_VIEW = "selected_view";
	
	private static final String DATA_FIELDS_RPOPERTYNAME = "tm1Importer.newfields";
    
    @Override
	public String getPeerID()
    {
        return "tm1Importer";
    }

    /**
     * Process non-property Peer-specific events
     * 
     */
    @Override
	public void handleOtherSwingEvent(SwingUIEvent event)
    {
        SwingUIEvent.EventType type = event.getEventType();
        String propertyName = (String) event.getEventData();
        
        if (type == SwingUIEvent.EventType.controlValueChanged)
        {
        	Properties prop = swingUI.getControlValues();
            // The host is read from the current control values; with no host, value changes are
            // ignored and nothing is listed.
            String url = (String) prop.getProperty(getPeerConst("pm_host"));
            
            if (url != null && url.length() != 0)
            {
            	// selected view changed, handle selected view change
                if (propertyName.equals(getPeerConst(SELECTED_VIEW)))
                {
                	handleThreadListViewDimensions();
                }
            }
        }
    }
    
    /**
     * handle the refresh.
     */
    @Override
	protected boolean handleRefresh()
    {
        // When the base refresh fails, the view dimensions are not listed again.
        if (!super.handleRefresh())
        {
            return false;
        }

        //Update dialog with the retrieve view dimensions
        handleListViewDimensions();
        
        return true;
    }
    
    private void handleThreadListViewDimensions()
	{
		Thread myThread = new Thread()
		{
		    public void run()
		    {
		    	handleListViewDimensions();
		    }
		};
		myThread.start();
		
		try {

			// The caller blocks until the listing returns, but the control update is only queued
			// by then, so the dimension controls change after this join.
			myThread.join();
		} catch (InterruptedException e) {
			//Interruption is ignored.
		}
	}
    
    /**
     * The result is the cubes and their views
     * @param cubeViews
     */
    @Override
    protected void updateCubeViews(JSONObject cubeViews)
    {
    	final ManagedCubeViewTree cubeViewTree = (ManagedCubeViewTree) swingUI.getManagedUIElement(CUBEVIEWTREE_CONTROL);
		// A null or empty result clears the tree by passing null, so an old cube view list is
		// never left showing.
		if( cubeViews != null && cubeViews.size() > 0)
		{
		        cubeViewTree.setContent(cubeViews);     
		}
		else
		{
			cubeViewTree.setContent( null );
		}
    }
	
    @Override
	protected void updateDimensionTree( JSONObject dimensionTree)
    {
    	// There is no dimension tree for the import process
    }

    
    private void handleListViewDimensions()
    {
    	final SelectViewControl selectedView = (SelectViewControl) swingUI.getPropertyControl(getPeerConst(SELECTED_VIEW));
    	// The cube name comes from the cube_name attribute of the selected view structure, so a
    	// view with no cube is handled like no selection.
    	final String cubeName = StructureHelper.getStringAttribute((Structure) selectedView.getControlValue(),
		        "cube_name");

        TM1Interactor interactor = getTM1ExtensionObjectPeer().getInteractor();
        Properties props = swingUI.getControlValues();
        
        JSONObject viewDimensions = null;

        // if not selected a view, clean view dimension controls
        if( cubeName == null || cubeName.length() == 0 )
        {
            // An empty string, not null, marks that no view dimensions are stored.
            swingUI.getExtensionObject().setProperty(SELECTED_TREE, "");
            
            // dimension tree, the tree should be blank
        	invokeUpdateDimensionViews(null, cubeName);
        }
        else if(interactor.validConnectionProfile(props)
         		&& interactor.needRequestViewDimensions(props)) // if not changed, no need request again
        {
             // Reached only when the connection profile is valid and the interactor reports that a
             // new request is needed; otherwise neither the property nor the controls change.
             viewDimensions = interactor.listViewDimensions( props );
    	        
    	        // store the serialized view dimensions in a property
    	        String selectedTrees = "";
    	        // A null listing or a serialization failure leaves selectedTrees empty, so the
    	        // stored tree is cleared rather than left stale.
    	        if(viewDimensions != null)
    	        {
    			try
    			{
    				selectedTrees = viewDimensions.serialize();
    			} 
    			catch (IOException e1)
    			{
    				//serialization errors are ignored
    			}
    	        }

    	        swingUI.getExtensionObject().setProperty(SELECTED_TREE, selectedTrees);
    	        
    	    invokeUpdateDimensionViews(viewDimensions, cubeName);
        }
    }
    
	private void invokeUpdateDimensionViews(final JSONObject viewDimensions, final String cubeName)
	{
    	// Swing controls are changed only on the event thread, since this can run on the worker
    	// thread started above.
    	SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {
				updateDimensionViews(viewDimensions, cubeName);				
				// refresh the fields table when not in the modeler
				if (!isModeler())
				{
				    // Outside the modeler the fields table is rebuilt after the dimension controls
				    // change, so it reflects the new dimensions.
				    FieldsTable ft = (FieldsTable) getTM1PropertyControl(DATA_FIELDS_RPOPERTYNAME);
				    ft.updateTable();
				}
			}
    	});
	}
	
    private void updateDimensionViews(JSONObject viewDimensions, final String cubeName)
    {
    	// column 
    	ColumnDimensionControl columnDimensionList = (ColumnDimensionControl) swingUI.getPropertyControl(SELECTED_COL_DIMENSION);
    	// row
    	RowDimensionControl rowDimensionList = (RowDimensionControl) swingUI.getPropertyControl(SELECTED_ROW_DIMENSION);
    	// context
    	ContextDimensionControl contextDimensionList = (ContextDimensionControl) swingUI.getPropertyControl(SELECTED_CONTEXT_DIMENSION);
    	// The measure name is acquired before the content is set; cubeName may be null or empty
    	// here when the selection was cleared.
    	contextDimensionList.acquireMeasureName(cubeName);
        	
    	// The same dimensions object goes to all three controls; null blanks each of them.
    	columnDimensionList.setContent(viewDimensions);
    	rowDimensionList.setContent(viewDimensions);
    	contextDimensionList.setContent(viewDimensions);
    	
		
    }
}
