/*
 * Builds and reads the attribute-list records that describe TM1 connections, cube views, cube
 * dimensions, data models and field mappings. A static initializer fills each shared definition
 * with its named attributes. The create methods then turn plain arguments into a DefaultStructure
 * whose value array follows that definition's attribute order, with null strings replaced by empty
 * ones. getStringAttribute reads a value back by tag, and identical compares two structures
 * attribute by attribute. The definitions are static and shared by every structure built here, so
 * adding an attribute to one changes what every create method's values must line up with.
 */
package com.obvezo.tm1data.common;

import com.obvezo.core.property.descriptor.BooleanProperty;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.EncryptedStringProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.core.property.descriptor.StructureListProperty;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.core.StructureDefinition;

import java.util.ArrayList;
import java.util.List;

public class StructureHelper {
	
	
	// constants for structures
	private static final String CREDENTIAL_TAG = "tm1_connection";
	private static final String CUBE_VIEW_TAG = "tm1_view";
	private static final String CUBE_DIMENSION_TAG = "tm1_cube_dimension";
	private static final String EXPORT_NAMESMAP_TAG = "field_element_map";
	private static final String DATA_MODEL_TAG = "data_model";
	
	/**
	 * Each definition starts empty; the static block below gives it attributes, and the create
	 * methods fill values in that attribute order.
	 */
	private static DefaultStructureDefinition CREDENTIAL_TYPE_DEFINE = new DefaultStructureDefinition(CREDENTIAL_TAG);
	private static DefaultStructureDefinition CUBE_VIEW_DEFINE = new DefaultStructureDefinition(CUBE_VIEW_TAG);
	private static DefaultStructureDefinition CUBE_DIMENSION_DEFINE = new DefaultStructureDefinition(CUBE_DIMENSION_TAG);
	private static DefaultStructureDefinition EXPORT_NAMESMAP_DEFINE = new DefaultStructureDefinition(EXPORT_NAMESMAP_TAG);
	private static DefaultStructureDefinition DATA_MODEL_DEFINE = new DefaultStructureDefinition(DATA_MODEL_TAG);
	
	private static final String FIELDS_MAP = "fields_map";
	private static final String FIELD_DIMENSION_MAP = "field_dimension_map";
	private static final String FIELD_ELEMENT_MAP = "field_element_map";
	
	/**
	 * Public, so code outside this class can use these three definitions; FIELDS_MAP_DEFINE nests
	 * the other two as list properties.
	 */
	public static DefaultStructureDefinition FIELDS_MAP_DEFINE = new DefaultStructureDefinition(FIELDS_MAP);
	public static DefaultStructureDefinition FIELD_DIMENSION_MAP_DEFINE = new DefaultStructureDefinition(FIELD_DIMENSION_MAP);
	public static DefaultStructureDefinition FIELD_ELEMENT_MAP_DEFINE = new DefaultStructureDefinition(FIELD_ELEMENT_MAP);
	
	// constants for Elements
	public static final String SERVER_NAME_TAG = "server_name";
	public static final String USER_NAME_TAG = "user_name";
	public static final String NAMESPACE_TAG = "namespace";
	public static final String PASSWROD_TAG = "password";
	public static final String ENCODE_TAG = "is_encoded";
	
	public static final String CUBE_NAME_TAG = "cube_name";
	public static final String VIEW_NAME_TAG = "view_name";
	
	public static final String DIMENSION_NAME_TAG = "dimension_name";
	public static final String LEVEL_TAG = "level";
	public static final String ELEMENT_TAG = "element";
	
	public static final String EXPORTED_TAG = "exported";
	public static final String FIELD_NAME_TAG = "field_name";
	public static final String ELEMENT_NAME_TAG = "element_name";
	
	public static final String SLICE_ON_TAG = "sliceOn";
	public static final String IS_NEW_TAG = "is_new";
	
	public static final String NAME_TAG = "name";
	public static final String STORAGE_TAG = "storage";
	
	/**
	 * The tag strings differ from the constant names: ELEMENTMAP_TAG is stored under "measure_map"
	 * and DIMENSIONMAP_TAG under "dimension_map".
	 */
	public static final String ELEMENTMAP_TAG = "measure_map";
	public static final String DIMENSIONMAP_TAG = "dimension_map";
	
	
	// static structure
	public static Structure EMPTY_CREDENTIAL;
	public static Structure EMPTY_CUBEVIEW;
	
	static {
		// credentials
		CREDENTIAL_TYPE_DEFINE.addAttribute(new StringProperty(SERVER_NAME_TAG));
		CREDENTIAL_TYPE_DEFINE.addAttribute(new StringProperty(NAMESPACE_TAG));
		CREDENTIAL_TYPE_DEFINE.addAttribute(new StringProperty(USER_NAME_TAG));
		CREDENTIAL_TYPE_DEFINE.addAttribute(new EncryptedStringProperty(PASSWROD_TAG));
		CREDENTIAL_TYPE_DEFINE.addAttribute(new BooleanProperty(ENCODE_TAG));
	
		// view
		CUBE_VIEW_DEFINE.addAttribute(new StringProperty(CUBE_NAME_TAG));
		CUBE_VIEW_DEFINE.addAttribute(new StringProperty(VIEW_NAME_TAG));
		
		CUBE_DIMENSION_DEFINE.addAttribute(new StringProperty(CUBE_NAME_TAG));
		CUBE_DIMENSION_DEFINE.addAttribute(new StringProperty(DIMENSION_NAME_TAG));
		
		// map
		EXPORT_NAMESMAP_DEFINE.addAttribute(new BooleanProperty(EXPORTED_TAG));
		EXPORT_NAMESMAP_DEFINE.addAttribute(new StringProperty(FIELD_NAME_TAG));
		EXPORT_NAMESMAP_DEFINE.addAttribute(new StringProperty(ELEMENT_NAME_TAG));
		
		DATA_MODEL_DEFINE.addAttribute(new StringProperty(NAME_TAG));
		DATA_MODEL_DEFINE.addAttribute(new StringProperty(STORAGE_TAG));
		
		FIELD_ELEMENT_MAP_DEFINE.addAttribute(new StringProperty (FIELD_NAME_TAG));
		FIELD_ELEMENT_MAP_DEFINE.addAttribute(new StringProperty (ELEMENT_NAME_TAG));
		FIELD_ELEMENT_MAP_DEFINE.addAttribute(new BooleanProperty(IS_NEW_TAG));

		FIELD_DIMENSION_MAP_DEFINE.addAttribute(new StringProperty (FIELD_NAME_TAG));
		FIELD_DIMENSION_MAP_DEFINE.addAttribute(new StringProperty (DIMENSION_NAME_TAG));
		FIELD_DIMENSION_MAP_DEFINE.addAttribute(new BooleanProperty (SLICE_ON_TAG));
		
		// Filled after the two definitions it nests, whose attributes are added just above.
		FIELDS_MAP_DEFINE.addAttribute(new StructureListProperty(ELEMENTMAP_TAG, FIELD_ELEMENT_MAP_DEFINE));
		FIELDS_MAP_DEFINE.addAttribute(new StructureListProperty(DIMENSIONMAP_TAG, FIELD_DIMENSION_MAP_DEFINE));
		
		
		// Built last because createCredential and createCubeView pair values with the definitions
		// filled above; static code runs in text order, so moving these lines above the
		// addAttribute calls would build them against empty definitions.
		EMPTY_CREDENTIAL = createCredential("", "", "", "");
		EMPTY_CUBEVIEW = createCubeView("", "");
		
	}
	
	// the order of the values needs to be consistent with the definitions above.
	public static Structure createCredential(String serverName, String namespace, String userName, String password){
		List<Object> values  = new ArrayList<Object>();
		
		values.add( (serverName == null)? "" : serverName);
		values.add( (namespace == null)? "" : namespace);
		values.add( (userName == null)? "" : userName);
		values.add( (password == null)? "" : password);
		// The encoded flag is always false here; for example createCredential(null, "ns", "u",
		// null) yields the values "", "ns", "u", "", false.
		values.add(false);
		
		return new DefaultStructure(CREDENTIAL_TYPE_DEFINE, values.toArray());
	}
	
	/**
	 * Values follow FIELD_ELEMENT_MAP_DEFINE: field name, element name, then the is_new flag.
	 */
	public static Structure createElementStructure(String fieldName, String elementName, boolean isNew){
		List<Object> values  = new ArrayList<Object>();
		
		values.add((fieldName == null)? "" : fieldName);
		values.add((elementName == null)? "" : elementName);
		values.add(isNew);
		
		return new DefaultStructure(FIELD_ELEMENT_MAP_DEFINE, values.toArray());
		
	}
	
	/**
	 * elementName fills the dimension_name slot and isSlice the sliceOn flag of
	 * FIELD_DIMENSION_MAP_DEFINE.
	 */
	public static Structure createDimensionStructure(String fieldName, String elementName, boolean isSlice){
		List<Object> values  = new ArrayList<Object>();
		
		values.add((fieldName == null)? "" : fieldName);
		values.add((elementName == null)? "" : elementName);
		values.add(isSlice);
		
		return new DefaultStructure(FIELD_DIMENSION_MAP_DEFINE, values.toArray());
		
	}
	
	/**
	 * Each call creates fresh empty lists, measure_map first and dimension_map second, so two
	 * results of this method never share lists.
	 */
	public static Structure createFieldsToMap(){
		ArrayList<Structure> elements = new ArrayList<Structure>();
		ArrayList<Structure> dimensions = new ArrayList<Structure>();
		
		List<Object> values = new ArrayList<Object> ();
		
		values.add(elements);
		values.add(dimensions);
		
		return new DefaultStructure(FIELDS_MAP_DEFINE, values.toArray());
	}
	
	/**
	 * The flag is a boxed Boolean so callers may pass null, which becomes false; unlike the other
	 * builders the flag comes first, matching EXPORT_NAMESMAP_DEFINE.
	 */
	public static Structure createExportMappingNames(Boolean isExport, String fieldName, String elementName) {
		List<Object> values  = new ArrayList<Object>();
	
		values.add( (isExport == null) ? false : isExport);
		values.add( (fieldName == null)? "" : fieldName);
		values.add( (elementName == null)? "" : elementName);
		
		return new DefaultStructure(EXPORT_NAMESMAP_DEFINE, values.toArray());
	}
	
	public static Structure createCubeView(String cubeName, String viewName){
		List<Object> values  = new ArrayList<Object>();
		
		values.add( (cubeName == null)? "" : cubeName);
		values.add( (viewName == null)? "" : viewName);
		
		return new DefaultStructure(CUBE_VIEW_DEFINE, values.toArray());
	}
	
	public static Structure createCubeDimension(String cubeName, String dimensionName){
		List<Object> values  = new ArrayList<Object>();
		
		values.add( (cubeName == null)? "" : cubeName);
		values.add( (dimensionName == null)? "" : dimensionName);
		
		return new DefaultStructure(CUBE_DIMENSION_DEFINE, values.toArray());
	}
	
	/**
	 * fieldName is stored under the name attribute of DATA_MODEL_DEFINE.
	 */
	public static Structure createDataModel(String fieldName, String storage){
		List<Object> values  = new ArrayList<Object>();
		
		values.add( (fieldName == null)? "" : fieldName);
		values.add( (storage == null)? "" : storage);
		
		return new DefaultStructure(DATA_MODEL_DEFINE, values.toArray());
	}
	
	/**
	 * Returns "" for a null structure or a missing value, so callers never get null; a non-String
	 * value makes the cast throw ClassCastException, so use it only with string tags.
	 */
	public static String getStringAttribute(Structure obj, String tag){
		if(obj == null) return "";
		Object attribute =  obj.getAttributeValue(tag);
		return (attribute == null) ? "" : (String)attribute;
	}
	
	public static boolean identical(Structure valueA, Structure valueB){
		if(valueA == valueB) return true;
		// Different attribute counts end the comparison at once; otherwise each attribute name
		// from valueA's definition is looked up in both structures and the values compared with
		// equals, stopping at the first mismatch.
		if(valueA.getAttributeCount() != valueB.getAttributeCount())
		{
			return false;
		}else{
			StructureDefinition def = valueA.getStructureDefinition();
			for(int i = 0; i < def.getAttributeCount();i++){
				String attrName = def.getAttributeName(i);
				Object attrValueA = valueA.getAttributeValue(attrName);
				Object attrValueB = valueB.getAttributeValue(attrName);
				
				if(null != attrValueA && null != attrValueB){
					if(!attrValueA.equals(attrValueB)){
						return false;
					}
				}
				else if(attrValueA == null && attrValueB == null){
					return false;
				}
				else return false;
			}
		}
		return true;
	}
}
