/* Stand-in for the host application's add-field operation: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;

public class AddFieldImpl implements DataModelOperation {
	private final String fieldName;
	private final FieldBase field;

	public AddFieldImpl(String fieldName, FieldBase field) {
		this.fieldName = fieldName;
		this.field = field;
	}

	public String getFieldName() {
		return fieldName;
	}

	public FieldBase getField() {
		return field;
	}
}
