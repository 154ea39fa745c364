/*
 * Builds the output data model for a TM1 import node. It fetches or reuses the selected view's
 * dimension tree, then turns each non-measure dimension into a string field and each element of
 * the measure dimension into a real field, returning them as add-field operations.
 * getDataModelOperations drives the flow: when the interactor reports a valid profile that needs a
 * fresh request, it logs in if needed and stores the cube view tree and view dimensions as JSON
 * strings on the extension object; otherwise it parses the stored tree. The measureName and
 * measureElementList fields are per-call state, and measureName must be set before the
 * dimension-name helpers run, since they use it to split off the measure dimension. A DATA_MODEL
 * list mirrors the fields and is rewritten only when names, storage or order differ.
 */
package com.obvezo.tm1data.peer;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;
import com.obvezo.tm1data.common.OrderedElement;
import com.obvezo.tm1data.common.StructureHelper;
import com.obvezo.tm1data.interaction.TM1Interactor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class TM1ImportExtensionObjectPeer extends TM1ExtensionObjectPeer implements OutputDataModelProvider {


    /**
     * Property holding the view dimension JSON as a serialized string, written after each fresh
     * request and parsed back when no request is needed.
     */
    private static final String SELECTED_TREE = "selected_tree";
    /**
     * Suffix of a Structure in the incoming properties, read as "tm1Importer.selected_view", whose
     * cube_name attribute selects the cube.
     */
    private static final String SELECTED_VIEW = "selected_view";
    //for data model operation cache
    private static final String DATA_MODEL = "tm1Importer.data_model";
    private static final String KEY_INDEX = "index";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ROW = "row";
    private static final String KEY_COLUMN = "column";
    private static final String KEY_NAME = "name";
    private static final String KEY_ORDER = "order";
    private static final String KEY_ELEMENTS = "elements";
    /**
     * Element names of the measure dimension sorted by their index key; it stays null until
     * setMeasureElementList finds an elements array, and is reset to null at the start of every
     * getDataModelOperations call.
     */
    private List<String> measureElementList;
    private static final String KEY_MEASURE = "measure";
    private static final String KEY_CUBES = "cubes";
    private static final String KEY_CUBE ="cube";
    /**
     * Property holding the serialized cube list; extractMeasureName reads it to find the measure
     * dimension of the selected cube.
     */
    private static final String CUBEVEWTREE ="retrieved_cube_view_tree";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_DIMENSION = "dimension";

    /**
     * These three properties hold Vectors of column, row and title dimension names written by
     * setDimensionProperty.
     */
    private static final String SELECTED_COL_DIMENSION = "selected_column_dimension";
    private static final String SELECTED_ROW_DIMENSION = "selected_row_dimension";
    private static final String SELECTED_CONTEXT_DIMENSION = "selected_context_dimension";
    
    /**
     * Name of the measure dimension of the selected cube, or null when the cube or the stored tree
     * gives none; with null, no dimension is split off as the measure.
     */
    private String measureName; 
    /**
     * Returns an empty list if anything in the request phase throws, or if no view dimensions are
     * available; in the latter case a non-empty cached DATA_MODEL is also replaced with an empty
     * list.
     */
    public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties) throws PaswDataModelException {
        List<DataModelOperation> operations = new ArrayList<DataModelOperation>() ; 
        JSONObject viewDimensions = null;
        // Both fields are reset so values left from an earlier call cannot leak into this one.
        measureName = null;
        measureElementList = null;
        try{
        	TM1Interactor interactor = getInteractor();
        	if (interactor.validConnectionProfile(properties) && interactor.needRequestViewDimensions(properties)){
        		// UI messages are suppressed for the background login and list requests; they are
        		// turned back on after the requests and again in the catch block.
        		interactor.setShowUIMsg(false);
        		boolean logined = false;
        		if (interactor.needLogin()){
        			// Only a login done here refreshes the cube view tree; when no login is
        			// needed, the tree stored by an earlier call is used.
        			logined = interactor.login(properties);
        			if (logined){
        				JSONObject cubeViews =  interactor.listCubeViews(properties);
        				String retrievedCubeViewTree = cubeViews.serialize();
        				// Must be stored before setDimensionProperty runs, because
        				// extractMeasureName reads the measure name from this property.
        				extensionObject.setProperty(CUBEVEWTREE, retrievedCubeViewTree);
        			}
        		}
        		else
        			logined = true;
    			if (logined){
    				// Reached after a successful login or when none was needed; a failed login
    				// leaves viewDimensions null, so the final else branch clears the cached data
    				// model.
    				viewDimensions = interactor.listViewDimensions(properties);
        			String selectedTrees = viewDimensions.serialize();
        			extensionObject.setProperty(SELECTED_TREE, selectedTrees);
        			// Also sets measureName, which the dimension-name helpers below rely on.
        			setDimensionProperty(viewDimensions, properties); 
    			}
        		interactor.setShowUIMsg(true);
        	}
        	else{
        		// With no fresh request, the tree stored by an earlier call is reused; if none was
        		// stored, viewDimensions stays null.
        		Object objSelectedTree=extensionObject.getProperty(SELECTED_TREE);
                if(objSelectedTree!=null){
                	viewDimensions=(JSONObject) JSON.parse((String)objSelectedTree);
                }
        	}  
        }catch(Exception e){
        	// Any failure gives an empty operation list, and the cached DATA_MODEL is left
        	// unchanged. UI messages turned off above are turned back on.
        	getInteractor().setShowUIMsg(true);
        	return operations;
        }
        if(viewDimensions!=null && viewDimensions.size()>0){
        	// Null after the cached-tree path or a failed lookup. For example, cube_name "Sales"
        	// with a stored cube entry {type:"cube", name:"Sales", measure:"Measures"} gives
        	// "Measures".
        	if (measureName==null)
        		measureName = getMeasureName(properties, getPeerId());
            List<String> orderedDimNames = getOrderedDimensionNames(viewDimensions);
            // Must follow getOrderedDimensionNames, which fills measureElementList while skipping
            // the measure dimension. If no measure dimension is found, the list is empty.
            generateDataModelOperation(operations, orderedDimNames, getMeasureElementList());
            // Writes DATA_MODEL only when it differs from the fields just generated.
            updateDataModelProperty(operations, orderedDimNames, getMeasureElementList()); //save to property  
        }
        else{
        	// With no view dimensions, a non-empty cached data model is replaced with a new empty
        	// list; a null or already empty one is left as it is.
        	List<Structure> dataModel = (List<Structure>)extensionObject.getProperty(DATA_MODEL);
            if(dataModel!=null && dataModel.size()>0){
                dataModel = new ArrayList<Structure>();
            	extensionObject.setProperty(DATA_MODEL,dataModel);   
            }	
        }
        return operations;
    } 
/*
 * Collects title, row and column dimension names, except the measure dimension, sorted by their order
 * */    
    private List<String> getOrderedDimensionNames(JSONObject viewDimensions) {
        List<String> orderedDimNames = new ArrayList<String>();
        List<OrderedElement<String>> orderedDimList = new ArrayList<OrderedElement<String>>();
        getTitleDimensionNames(viewDimensions, orderedDimList);
        getRowDimensionNames(viewDimensions, orderedDimList);
        getColumnDimensionNames(viewDimensions, orderedDimList);
        
        // Entries from all three axes are pooled before this single sort, each keyed by its order
        // value.
        Collections.sort(orderedDimList);
        for( OrderedElement<String> elem : orderedDimList){
            orderedDimNames.add(elem.getElement());
        }
        return orderedDimNames;
    }
    
    private String getMeasureName(Properties properties, String peerID){
        // The property key is the peer id plus selected_view, for example
        // "tm1Importer.selected_view", and its cube_name attribute names the cube.
        String cubeName = StructureHelper.getStringAttribute((Structure) properties.getProperty(peerID + "." + SELECTED_VIEW),"cube_name");
        return extractMeasureName(cubeName);
    }
    
    private void setDimensionProperty(JSONObject viewDimensions, Properties newProps) {
    	// measureName is set first so getDimensionList can move the measure dimension to the front
    	// of each list.
    	measureName = getMeasureName(newProps, getPeerId());
    	Vector<String> colList = getDimensionList(viewDimensions, KEY_COLUMN);
    	Vector<String> rowList = getDimensionList(viewDimensions, KEY_ROW);
    	Vector<String> titleList = getDimensionList(viewDimensions, KEY_TITLE);
    	extensionObject.setProperty(SELECTED_COL_DIMENSION, colList);
    	extensionObject.setProperty(SELECTED_ROW_DIMENSION, rowList);
    	extensionObject.setProperty(SELECTED_CONTEXT_DIMENSION,titleList);
    }
    
    /**
     * Collects the names of entries under key whose type is "dimension", in array order, with the
     * measure dimension swapped into the first slot; a null or empty view gives an empty Vector.
     */
    public Vector<String> getDimensionList(JSONObject viewObj, String key) {
        if (viewObj==null || viewObj.size()==0)
            return new Vector<String>();
        Vector<String> data = new Vector<String>();
        int measureNameIndex =-1;
        JSONArray dimensions = (JSONArray) viewObj.get(key);
        for (int i=0; i<dimensions.size(); i++) {
            JSONObject dimension = (JSONObject) dimensions.get(i);
            String dimName = (String) dimension.get(KEY_NAME);
            if (KEY_DIMENSION.equals(dimension.get(KEY_TYPE)) ) {
                // Records the array position i of the measure dimension; with a null measureName
                // nothing is recorded.
                if (  (measureName !=null) && dimName.equals(measureName))
                    measureNameIndex = i;
                data.add(dimName);
            }
        }  // End of for
        /*
         * Put measure dimension as first dimension
         */
        if (measureNameIndex >0){
            String tmp = data.get(0);
            data.set(0, data.get(measureNameIndex));
            data.set(measureNameIndex, tmp);
        }
        return data;
    }  // End of getDimensionList
    /**
     * Returns null for an empty cube name, a missing cube view tree, no matching cube, or any
     * parse or cast failure.
     */
    private String extractMeasureName(String selectedCubeName){
        //Look up the measure dimension of the selected cube in the retrieved cube view tree
        if (selectedCubeName ==null || selectedCubeName.length() == 0 )
            return null;
        String retrievedCubeViewTree = (String)extensionObject.getProperty(CUBEVEWTREE);
        if (retrievedCubeViewTree== null)
            return null;
        try{
            JSONObject cubesList = (JSONObject)JSON.parse(retrievedCubeViewTree);
            if(cubesList!=null && cubesList.size()>0){
                JSONArray cubes = (JSONArray)cubesList.get(KEY_CUBES);
                for(int i=0; i<cubes.size(); i++){
                    JSONObject cube = (JSONObject)cubes.get(i);
                    String type = (String)cube.get(KEY_TYPE);
                    // Only entries of type "cube" are matched by name, and the first match wins.
                    if(type.equals(KEY_CUBE)){
                        String cubeName = (String)cube.get(KEY_NAME);
                        if (cubeName.equals(selectedCubeName)){
                            return (String)cube.get(KEY_MEASURE);
                        }
                    } 
                }  
            }
        }catch(Exception e){
        	return null;   
        } 
        return null;
    }
    /**
     * The returned id prefixes the property names read and written here, such as
     * "tm1Importer.connection" and "tm1Importer.selected_view", and matches the DATA_MODEL prefix.
     */
    @Override
    public String  getPeerId(){ return "tm1Importer"; }
   
    /**
     * Appends each title dimension with its order key to orderedDimList. The entry named like
     * measureName fills measureElementList instead and is left out. The row and column helpers
     * below do the same for their keys.
     */
    private List<OrderedElement<String>> getTitleDimensionNames(JSONObject viewDimensions, List<OrderedElement<String>> orderedDimList) {
        JSONArray titles = (JSONArray)viewDimensions.get(KEY_TITLE);
        if(titles!= null){
            for(int i=0; i< titles.size(); i++){
                JSONObject title = (JSONObject)titles.get(i);
                String dimensionName = (String)title.get(KEY_NAME);   
                // With a null measureName this equals is false, so every dimension is kept.
                if(dimensionName.equals(measureName)){
                    setMeasureElementList(title);
                    continue;
                }
                // The order value must be a Long, or the cast throws.
                orderedDimList.add(new OrderedElement<String>(((Long)title.get(KEY_ORDER)).longValue(), dimensionName));  
            }
        }
        return orderedDimList;
    }
    /**
     * Same as the title helper, applied to row entries.
     */
    private List<OrderedElement<String>> getRowDimensionNames( JSONObject viewDimensions, List<OrderedElement<String>> orderedDimList) {
        JSONArray rows = (JSONArray)viewDimensions.get(KEY_ROW);
        if(rows!= null){
            for(int i=0; i< rows.size(); i++){
                JSONObject row = (JSONObject)rows.get(i);
                String rowName = (String)row.get(KEY_NAME);   
                if(rowName.equals(measureName)){
                    setMeasureElementList(row);
                    continue;
                }
                orderedDimList.add(new OrderedElement<String>(((Long)row.get(KEY_ORDER)).longValue(), rowName));  
            }
        }
        return orderedDimList;  
    }
    
    /**
     * Same as the title helper, applied to column entries.
     */
    private List<OrderedElement<String>> getColumnDimensionNames(JSONObject viewDimensions, List<OrderedElement<String>> orderedDimList) {
        JSONArray columns = (JSONArray)viewDimensions.get(KEY_COLUMN);
        if(columns!= null){
            for(int i=0; i< columns.size(); i++){
                JSONObject column = (JSONObject)columns.get(i);
                String colName = (String)column.get(KEY_NAME); 
                if(colName.equals(measureName)){
                    setMeasureElementList(column);
                    continue;
                }
                orderedDimList.add(new OrderedElement<String>(((Long)column.get(KEY_ORDER)).longValue(), colName));  
            }
        }
        return orderedDimList;
    }
    
    /**
     * Gives an empty list when no measure dimension or elements array was found, so callers add no
     * real fields.
     */
    private List<String> getMeasureElementList(){
        return measureElementList == null? new ArrayList<String>() : measureElementList;
    }
    
    /**
     * Sorts measure elements by their index key; for example, Cost at index 2 and Revenue at index
     * 1 give [Revenue, Cost]. Without an elements array the list is left unchanged, and if several
     * entries match measureName the last one processed wins.
     */
    private void setMeasureElementList(JSONObject measureDimemsion){
        List<OrderedElement<String>> orderedElements = new ArrayList<OrderedElement<String>>();
        JSONArray elements = (JSONArray) measureDimemsion.get(KEY_ELEMENTS);
        if(elements!=null){
            for(int i=0; i< elements.size(); i++){
                JSONObject element = (JSONObject)elements.get(i);
                orderedElements.add(new OrderedElement<String>(((Long)element.get(KEY_INDEX)).longValue(), (String)element.get(KEY_NAME))); 
            }
            Collections.sort(orderedElements);
            measureElementList = new ArrayList<String>();
            for(OrderedElement<String> elem : orderedElements){
                measureElementList.add(elem.getElement());
            }  
        }
    }
    
    /**
     * Uses a fixed layout: all dimension names as string fields first, then the measure elements
     * as real fields. dataModelChanged and updateDataModel assume this same layout.
     */
    private void generateDataModelOperation(List<DataModelOperation> operations, List<String> dimNames, List<String> measureDimElements) {
        for(int i =0; i<dimNames.size(); i++){
            String name = dimNames.get(i);
            operations.add(addFiled(name, "string"));    
        }  
        for(int i=0;i<measureDimElements.size(); i++){
            operations.add(addFiled(measureDimElements.get(i), "real"));
        }
    }

    /**
     * "real" maps to StorageType.real with continuous measurement, and "string" maps to string
     * with discrete measurement; every field gets the input role.
     */
    private DataModelOperation addFiled(String name, String storage ){
        FieldBase fieldBase = new FieldBase();
        StorageType storageType = getStorageType(storage);
        fieldBase.setStorageType(storageType);
        fieldBase.setMeasurementType(getDefaultMeasureMent(storageType));
        fieldBase.setRoleType(RoleType.input);
        return new AddFieldImpl(name, fieldBase); 
    }
    
    private void updateDataModelProperty(List<DataModelOperation> operations, List<String> dimNames, List<String> measureDimElements){
    	List<Structure> dataModel = (List<Structure>)extensionObject.getProperty(DATA_MODEL);
        if (dataModelChanged(dataModel, operations, dimNames,measureDimElements)) 
            updateDataModel(dimNames, measureDimElements);
    } 

    /**
     * Builds a fresh list in the same string-then-real layout as generateDataModelOperation and
     * replaces the property.
     */
    private void updateDataModel(List<String> dimNames, List<String> measureDimElements){
        List<Structure> dataModel = new ArrayList<Structure>();
        for(int i =0; i<dimNames.size(); i++){
            String name = dimNames.get(i);
            dataModel.add(StructureHelper.createDataModel(name,"string")); 
        }   
        for(int i=0;i<measureDimElements.size(); i++){
            String name = measureDimElements.get(i);
            dataModel.add(StructureHelper.createDataModel(name,"real"));
        }  
    	extensionObject.setProperty(DATA_MODEL, dataModel);
    }

    /*
     * Dimension order may change, so if dataModel changed, need reset
     * */
    private boolean dataModelChanged(List<Structure> dataModel, List<DataModelOperation> operations, List<String> dimNames, List<String> measureDimElements) {
        // operations holds one entry per dimension and measure element, so equal sizes keep the
        // positional reads below in range. Cached [Region string, Year string, Sales real] against
        // dims [Year, Region] and element [Sales] has matching sizes, but Region vs Year differs
        // at position 0, so this returns true.
        if(dataModel!=null && dataModel.size()==operations.size()){
            int count =0;
            for(int i =0; i<dimNames.size(); i++){
                Structure field = dataModel.get(count);
                if (fieldChanged(field,  dimNames.get(i),  "string"))
                    return true;
                count++;
            }   
            for(int i=0;i<measureDimElements.size(); i++){
                Structure field = dataModel.get(count);
                if (fieldChanged(field,  measureDimElements.get(i),  "real"))
                    return true;
                count++;
            } 
        } else return true;
        return false;    
    }
    /**
     * A field counts as changed when its name or storage attribute differs from the expected one.
     */
    private boolean fieldChanged(Structure field, String expectedName, String expectedStorage) {
        String fieldName = StructureHelper.getStringAttribute(field, KEY_NAME);
        String storage = StructureHelper.getStringAttribute(field, "storage");
        if (!fieldName.equals(expectedName)) return true;
        if (!storage.equals(expectedStorage)) return true;
        return false;
    }

    /**
     * Integer, real and the date and time types are continuous, string is discrete, and any other
     * storage is unknown.
     */
    private MeasurementType getDefaultMeasureMent(StorageType storage) {
        if(storage == StorageType.integer || storage == StorageType.real || storage == StorageType.time || storage == StorageType.date || storage==StorageType.timestamp){
            return MeasurementType.continuous;
        } else if(storage == StorageType.string )
            return MeasurementType.discrete;
        else return MeasurementType.unknown;
    }
    
    /**
     * Unknown names fall back to string; this class only passes "string" and "real".
     */
    private StorageType getStorageType(String storageName) {
        if(storageName.equals("string"))
            return StorageType.string;
        if(storageName.equals("integer"))
            return StorageType.integer;
        if(storageName.equals("real"))
            return StorageType.real;
        if(storageName.equals("time"))
            return StorageType.time;
        if(storageName.equals("date"))
            return StorageType.date;
        if(storageName.equals("timestamp"))
            return StorageType.timestamp;
        return StorageType.string;
    }   

}
