package com.obvezo.tm1data.ui.peer;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.tm1data.interaction.InteractionEvent;
import com.obvezo.tm1data.ui.common.TM1BaseObject;
import com.obvezo.tm1data.ui.control.ManagedButton;
import com.obvezo.tm1data.ui.control.ManagedCubeTree;
import com.obvezo.tm1data.ui.control.ManagedDimensionTree;
import com.obvezo.tm1data.ui.control.ManagedWarningLabel;
import com.obvezo.tm1data.ui.control.SelectCubeControl;

import java.io.IOException;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Peer for the TM1 export user interface.
 * It reacts to control value changes, refreshes and property changes,
 * and uses the TM1 interactor to fill the cube and dimension controls.
 */
public class TM1ExportUserInterfacePeer extends TM1UserInterfacePeer
{

    // view and node level keys
    public static final String LIST_CUBE_DIMENSIONS = "listCubeDimensions";

    // control names
    private static final String CUBETREE_CONTROL = "cubeTree";
    private static final String DIMENSIONTREE_CONTROL = "dimensiontree";
    // for store selected dimension tree
    private static final String DIMENSION_TREE = "dimension_tree";
    
    private static final String KEY_CUBES = "cubes";
    
    // cube control name
    private static final String SELECTED_CUBE_CONTROL = "selected_cube";

    // cube selector name
    private static final String SELECTED_CUBE = "selected_cube";

    // the name of the dimension containing the measure names
    private static final String MEASURE_DIMENSION_NAME = "measure_dimension_name";
    private static final String MEASURE_TREE = "measure_tree";
    /**
     * This key already carries the tm1Exporter prefix returned by getPeerID, so it is passed to
     * getProperty and setProperty as it stands.
     */
    private static final String FIELDS_TO_CUBE = "tm1Exporter.fields_to_cube";
        
    // warning label
    private static final String WARNINTTEXT = "warningText";
    
    @Override
    public String getPeerID()
    {
        return "tm1Exporter";
    }

    /**
     * Process non-property Peer-specific events
     * <br>
     * When the selected cube changes and a host is set, the cube dimensions
     * are listed again in a background thread.
     */
    @Override
    public void handleOtherSwingEvent(SwingUIEvent event)
    {
        SwingUIEvent.EventType type = event.getEventType();
        String propertyName = (String) event.getEventData();
        
        // Only control value changes are handled, and only once a host is set; any other event or
        // control is ignored.
        if (type == SwingUIEvent.EventType.controlValueChanged)
        {
        	Properties prop = swingUI.getControlValues();
            String url = (String) prop.getProperty(getPeerConst("pm_host"));
            
            if (url != null && url.length() != 0)
            {
            	// selected cube changed
                if (propertyName.equals(getPeerConst(SELECTED_CUBE_CONTROL)))
                {
                            // The interactor call inside handleListCubeDimensions runs in the
                            // calling thread, so this wrapper keeps the remote listing off the
                            // event thread.
                            handleThreadListCubeDimensions();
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
        // If the base refresh fails, the cube is not re-selected and the dimensions are not
        // listed.
        if (!super.handleRefresh())
        {
            return false;
        }

        // This queues the cube re-selection on the event thread and returns at once. The listing
        // below runs in the caller's thread.
        handleSelectedCube();
        //Update dialog with the retrieve cube dimensions
        handleListCubeDimensions();
        
        return true;
    }

	private void handleThreadListCubeDimensions()
	{
		Thread myThread = new Thread()
		{
		    public void run()
		    {
		    	//Update dialog with the retrieved cube dimensions
		    	handleListCubeDimensions();
		    }
		};
		myThread.start();
	}
    
    /**
     * Synchronized, and the tree update below is joined, so one listing and its tree update end
     * before the next listing starts.
     */
    private synchronized void handleListCubeDimensions()
    {
    	final SelectCubeControl selectedCube = (SelectCubeControl) swingUI.getPropertyControl(getPeerConst(SELECTED_CUBE_CONTROL));
    	final String cubeName = (String) selectedCube.getControlValue();
    	
    	handleWarningText(swingUI,
				cubeName);
    	
    	// The old mappings are cleared before every listing, even when no cube is selected, so
    	// mappings from the previous cube never carry over.
    	resetProperties();
    	
    	// No server call is made for a null or empty cube name. The null result then clears the
    	// dimension tree below.
    	final JSONObject cubeDimensions = (cubeName != null && 
    			cubeName.length() != 0) ? getTM1ExtensionObjectPeer().getInteractor().listCubeDimensions(swingUI.getControlValues()) : null;
        // DIMENSION_TREE is only overwritten for a non-empty result. A null or empty result, or a
        // failed serialization, keeps the previous value.
        if (cubeDimensions != null && cubeDimensions.size() > 0)
        {
			try {
				String selectedTrees = cubeDimensions.serialize();
				swingUI.getExtensionObject().setProperty(DIMENSION_TREE, selectedTrees);
			} catch (IOException e1) {
				//serialization errors are ignored
			}
        }
        
        // The tree update is bracketed by begin and end events for LIST_CUBE_DIMENSIONS, so
        // listeners see the whole update as one interaction.
        Thread myThread = new Thread()
		{
		    public void run()
		    {
				InteractionEvent event = new InteractionEvent(LIST_CUBE_DIMENSIONS,
						InteractionEvent.EventType.begin, null);
				onInteractionEvent(event);
				
				// Null clears the tree. An empty object leaves the tree as it was.
				if ((cubeDimensions == null) || (cubeDimensions.size() > 0))
				{
		    		//Update dialog with the retrieved cube dimensions
				    updateDimensionTree(cubeDimensions);
				}
		    	
				event = new InteractionEvent(LIST_CUBE_DIMENSIONS,
						InteractionEvent.EventType.end, null);
		    	
		        onInteractionEvent(event);
		    }
		};
		myThread.start();
		try {
			myThread.join();
		} catch (InterruptedException e) {
			//Interruption is ignored.
		}
    }
    
    /**
     * Reset the fakeTarget property and the dimension and measure maps
     * of the fields_to_cube structure to empty values.
     */
    private void resetProperties()
    {
    	//Reset fakeTarget property
    	@SuppressWarnings("unchecked")
		List<Structure> fakeTarget = (List<Structure>) swingUI.getExtensionObject().getProperty("fakeTarget");
    	// The list is cleared in place and then set back, so that a property change is raised. The
    	// property must be a non-null list here.
    	fakeTarget.clear();
    	swingUI.getExtensionObject().setProperty("fakeTarget", fakeTarget);
    	
    	//Reset dimension map attribute
    	List<Structure> map = getDimensionMap();
    	map.clear();
    	// DIMENSION_MAP is taken as the position of dimension_map in fields_to_cube. It must stay
    	// in step with the name read in getDimensionMap.
    	changeDimensionAttr(map);
    	
    	//Reset measure map attribute
    	map = getElementMap();
    	map.clear();
    	// MEASURE_MAP is taken as the position of measure_map.
    	changeElementAttr(map);
    }
    
    /**
     * Get field_to_cube property value
     */
    private Structure getFieldsToCube()
    {
        // Returns null when fields_to_cube has not been set.
        Object property = swingUI.getExtensionObject().getProperty(FIELDS_TO_CUBE);
        if (property == null)
        {
            return null;
        }
        return (DefaultStructure) property;
    }
    
    private List<Structure> getDimensionMap()
    {
    	return getMap("dimension_map");
    }
    
    private List<Structure> getElementMap()
    {
    	return getMap("measure_map");
    }
    
    private void changeDimensionAttr(List<Structure> newAttr)
    {
    	// The structure returned by changeAttributeValue is what gets stored back as the property.
    	Structure newStructure = getFieldsToCube().changeAttributeValue(ManagedDimensionTree.DIMENSION_MAP, newAttr);
    	swingUI.getExtensionObject().setProperty(FIELDS_TO_CUBE, newStructure);
    }

    private void changeElementAttr(List<Structure> newAttr)
    {
    	Structure newStructure = getFieldsToCube().changeAttributeValue(ManagedDimensionTree.MEASURE_MAP, newAttr);
    	swingUI.getExtensionObject().setProperty(FIELDS_TO_CUBE, newStructure);
    }
    
    /**
     * Returns null when fields_to_cube or the named attribute is absent.
     */
    private List<Structure> getMap(String mapName)
    {
        Structure map = getFieldsToCube();
        if (map == null)
        {
            return null;
        }
        @SuppressWarnings("unchecked")
		List<Structure> property = (List<Structure>) map.getAttributeValue(mapName);
        if (property == null)
        {
            return null;
        }
        return property;
    }
    /**
     * Show or hide the warning label depends on the cube selection control value
     * @param swingUI
     * @param cubeName
     */
	private void handleWarningText(ExtensionObjectSwingUI swingUI,
			final String cubeName) {
	    final ManagedWarningLabel wLabel = (ManagedWarningLabel) swingUI.getManagedUIElement(WARNINTTEXT);
	    
	    // The warning is shown for both a null and an empty cube name.
	    if( cubeName == null )
	    	wLabel.setVisible(true);
	    else if ( cubeName.length() == 0 )
	    	wLabel.setVisible(true);
	    else
	    	wLabel.setVisible(false);
	}
	
    @Override
	protected void updateDimensionTree(JSONObject cubeDimensions)
    {
        ManagedDimensionTree dimTree = (ManagedDimensionTree) swingUI.getManagedUIElement(DIMENSIONTREE_CONTROL);
        // Null clears the tree, an empty object changes nothing, and a non-empty object fills it.
        if(cubeDimensions == null)
        { 
        	//Null value resets the tree
        	dimTree.setContent( null );
        }
        else if (cubeDimensions.size() > 0)
        {
	        // An exception in this block, after setContent has run, clears the stored measure
	        // dimension and elements and is reported as a failed listing.
	        try {
	        	//Populate tree with new dimensions retrieved.
	            dimTree.setContent( cubeDimensions );

	            
	            // get cube names and measure dimension names property
	            String value = (String) swingUI.getExtensionObject().getProperty("retrieved_cube_view_tree");
	            JSONObject jsonTree = (JSONObject) JSON.parse(value);
	            if (jsonTree != null && jsonTree.size() > 0)
	            {
	            	JSONArray cubeArray = (JSONArray) jsonTree.get(KEY_CUBES);
	            	if (cubeArray != null && cubeArray.size() > 0)
	            	{
	            		SelectCubeControl selectedCube = (SelectCubeControl) swingUI.getPropertyControl(getPeerConst(SELECTED_CUBE_CONTROL));
	            		String cubeName = (String) selectedCube.getControlValue();
	            		if (cubeName != null && cubeName.length() > 0)
	            		{
		            		// There is no break, so every entry named like the selected cube
		            		// triggers a measure lookup. The last one decides the stored
		            		// properties.
		            		for (Object entry : cubeArray)
		            		{
		            			JSONObject cube = (JSONObject) entry;
		            			String cName = (String) cube.get("name");
		            			if (cName.equals(cubeName)) //Ok this is our list
		            			{
		            				String measureName =(String) cube.get("measure");
		            				// The measure dimension name is stored before its elements are
		            				// listed, as updateMeasureDimension reads it.
		            				swingUI.getExtensionObject().setProperty(MEASURE_DIMENSION_NAME, measureName);
		            				JSONObject measureElem = getTM1ExtensionObjectPeer().getInteractor().listDimensionElements(
		                                    swingUI.getControlValues(),
		                                    measureName);
		            				swingUI.getExtensionObject().setProperty(MEASURE_TREE, measureElem.serialize());
		            				// An empty listing has failed, and the interactor has reported it.
		            				if (measureElem.size() > 0)
		            					dimTree.updateMeasureDimension(measureElem);
		            			}
		            		}
	            		}
	            		
	            	}
	            }
	        }
	        catch(Exception e)
	        {
	            swingUI.getExtensionObject().setProperty(MEASURE_DIMENSION_NAME, null);
	            swingUI.getExtensionObject().setProperty(MEASURE_TREE, null);
	            onInteractionEvent(new InteractionEvent(LIST_CUBE_DIMENSIONS, InteractionEvent.EventType.failed, e.toString()));
	        }
        }
    }
    
    /**
     * Re-select the current cube if it is present in the retrieved cube view tree.
     */
    private void handleSelectedCube()
    {
        final SelectCubeControl selectedCube = (SelectCubeControl) swingUI.getPropertyControl(getPeerConst(SELECTED_CUBE_CONTROL));
        final String cubeName = (String)selectedCube.getControlValue();

        // get the retrieved cube views and check the selected cube against them
        final String retrievedCubeViewTree = (String) swingUI.getExtensionObject().getProperty("retrieved_cube_view_tree");
        if( retrievedCubeViewTree != null)
        {
        	// The try only covers parsing and queuing. The contains check runs later on the event
        	// thread, outside it.
        	try
        	{
            	final JSONObject cubeViews = (JSONObject) JSON.parse(retrievedCubeViewTree);
                SwingUtilities.invokeLater(new Runnable(){
				public void run() {
                	// The cube name is the value read when the refresh started, not when this
                	// runnable runs.
                	if(contains(cubeViews, cubeName))
                	{
                		selectedCube.setControlValue(cubeName);
                	}
				}});
                
        	} catch (Exception e) {
                //Parsing errors are ignored
        	}
                
    	}
    }
    
    /**
     * check whether the selectedCube is included in the tree 
     * @param cubeViews
     * @param cubeName
     * @return
     */
    protected boolean contains(JSONObject cubeViews, String cubeName) {
		// Expects a "cubes" array and compares each entry's name from TM1BaseObject with an exact,
		// case-sensitive match.
		JSONArray cubes = (JSONArray) cubeViews.get("cubes");
		for (int i = 0; i < cubes.size(); i++) {
			JSONObject cube = (JSONObject) cubes.get(i);
			TM1BaseObject cubeObj = TM1BaseObject.createTm1Object(cube);
			if(cubeName.equals(cubeObj.getName()))
				return true;
		}
	    
		return false;
	}

	/**
     * The result is the cubes and their views
     * 
     * @param cubeViews
     */
    @Override
	protected void updateCubeViews(JSONObject cubeViews)
    {
    	final ManagedCubeTree cubeTree = (ManagedCubeTree) swingUI.getManagedUIElement(CUBETREE_CONTROL);
		// A null or empty result clears the cube tree.
		if( cubeViews != null && cubeViews.size() > 0)
		{
			 cubeTree.setContent(cubeViews);    
		}
		else
		{
			cubeTree.setContent( null );
		}
		
    }
    
    /**
     * When the fields_to_cube change, call the dimension tree updateMapInfo method
     * unless the change comes from a ManagedButton
     */
    @Override
    public void propertySetChanged(PropertySetEvent event)
    {
        Properties properties = event.getProperties();
        boolean updateUI = true;
        
    	if (properties.containsProperty(FIELDS_TO_CUBE))
    	{
            // The whole current stack is scanned, so a ManagedButton frame anywhere below this
            // call, even an indirect one, suppresses the refresh.
            for (StackTraceElement ste : Thread.currentThread().getStackTrace())
            {
            	if (ste.getClassName().equals(ManagedButton.class.getName()))
            	{
            		updateUI = false;
            		break;
            	}
            }
            
            if (updateUI)
            {
                ManagedDimensionTree dimTree = (ManagedDimensionTree) swingUI.getManagedUIElement(DIMENSIONTREE_CONTROL);

                dimTree.updateMapInfo();
            }
    		
    		// Property events that do not include fields_to_cube are ignored by this peer.
    		return;
    	}
    }

}
