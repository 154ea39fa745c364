/*
 * Abstract base for property controls that read the field-to-cube mapping structure from the
 * extension object and check it. initControl only stores the context, and every helper reads
 * through it, so helpers are usable between initControl and disposeControl. The dimension and
 * measure lists are attributes of the FIELDS_TO_CUBE structure, and each comes back null when
 * absent. The checks compare these lists against the dimension tree element's count, but only in
 * the statistics application and only when a class named ending in CFProcedureDialog is on the
 * call stack.
 */
package com.obvezo.tm1data.ui.control;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.tm1data.ui.common.DefaultPropertyControl;

import java.util.List;

public abstract class MappingFieldsControl extends DefaultPropertyControl {

	private static final String FIELDS_TO_CUBE = "tm1Exporter.fields_to_cube";
	private static final String DIMENSIONTREE_CONTROL = "dimensiontree";
	private static final String APP_STATISTICS = "statistics";

	protected PropertyControlContext context;

	public void initControl(String propertyName, Properties properties,
			PropertyControlContext propertyControlContext) {
		// store the context
		this.context = propertyControlContext;
	}

	public void setControlValue(Object value) {
	}

	public void disposeControl() {
		context = null;
	}

	@SuppressWarnings("unchecked")
	protected List<Structure> getDimensionMap() {
		return getMap("dimension_map");
	}

	@SuppressWarnings("unchecked")
	protected List<Structure> getElementMap() {
		return getMap("measure_map");
	}

	/**
	 * Returns null when either the mapping structure or the named attribute is missing; otherwise
	 * the attribute is cast unchecked to a list of structures.
	 */
	@SuppressWarnings("unchecked")
	private List<Structure> getMap(String mapName) {
		Structure map = getFieldsToCube();
		if (map == null) {
			return null;
		}

		Object property = map.getAttributeValue(mapName);
		if (property == null) {
			return null;
		}
		return (List<Structure>) property;
	}

	protected Structure getFieldsToCube() {
		Object property = context.getExtensionObjectUI()
				.getExtensionObject().getProperty(FIELDS_TO_CUBE);
		if (property == null) {
			return null;
		}
		return (DefaultStructure) property;
	}

	/**
	 * Wraps the text in whichever quote it lacks. For example, O'Brien → "O'Brien", and say "x" →
	 * 'say "x"'. When the text has both quote kinds or neither, both kinds are stripped and single
	 * quotes are used: a'b"c → 'abc', abc → 'abc'.
	 */
	protected String smartQuote(Object strObj) {
		String input = strObj.toString();
		StringBuilder retVal = new StringBuilder();
		if (input.contains("'") && !input.contains("\"")) {
			retVal.append("\"").append(input).append("\"");
		}
		else if (input.contains("\"") && !input.contains("'")) {
			retVal.append("'").append(input).append("'");
		}
		else {
			String vName = input.replaceAll("'", "");
			vName = vName.replaceAll("\"", "");
			retVal.append("'").append(vName).append("'");
		}
		return retVal.toString();
	}

	protected boolean isDimensionValidate() {
		List<Structure> map = getDimensionMap();
		if (map == null) {
			return false;
		}

		// A null map always fails. Otherwise the check passes when validation is off, when the
		// tree reports zero or fewer dimensions, or when the sizes match. For example, 3
		// dimensions with a map of 2 fails under validation.
		return !needValidation() || getDimensionCount() <= 0 || getDimensionCount() == map.size();
	}


	protected boolean isElementValidate(){
		List<Structure> map = getElementMap();
		if (map == null) {
			return false;
		}

		// A null measure map always fails. A failing dimension check makes this method return
		// true, so with validation on, it fails only for an empty measure map alongside a passing
		// dimension check.
		return !needValidation() || ! isDimensionValidate() || map.size() != 0;
	}

	private ManagedDimensionTree getDimensionTree() {
		return (ManagedDimensionTree)context.getExtensionObjectUI()
				.getManagedUIElement(DIMENSIONTREE_CONTROL);
	}

	/**
	 * Scans the current thread's stack for any class name ending in CFProcedureDialog, and does so
	 * only when running in the statistics application.
	 */
	private boolean needValidation() {
		boolean retVal = false;
		if (isStats()) {
			StackTraceElement[] trace = Thread.currentThread().getStackTrace();
			for (StackTraceElement element : trace) {
				if (element.getClassName().endsWith("CFProcedureDialog")) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}

	protected boolean isStats() {
		return context.getUISession().getApplication().getInternalName().equals(APP_STATISTICS);
	}

	/**
	 * Each call looks up the managed element again and casts it to ManagedDimensionTree;
	 * isDimensionValidate may call this twice.
	 */
	private int getDimensionCount() {
		return getDimensionTree().getDimensionCount();
	}

	protected String getAppVersion() {
		return context.getUISession().getApplication().getApplicationBranding().getApplicationName();
	}

	protected String getErrorMessage(String key) {
        return context.getExtensionObjectUI().getSwingResourceProvider().getString(key);
	}

}
