/* Stand-in for the host application's structure value: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.core.StructureDefinition;

import java.util.Arrays;

public class DefaultStructure implements Structure {
	private final DefaultStructureDefinition definition;
	private final Object[] values;

	public DefaultStructure(DefaultStructureDefinition definition, Object[] values) {
		this.definition = definition;
		this.values = values.clone();
	}

	public Object getAttributeValue(String name) {
		int index = definition.indexOf(name);
		return (index < 0 || index >= values.length) ? null : values[index];
	}

	public int getAttributeCount() {
		return values.length;
	}

	public StructureDefinition getStructureDefinition() {
		return definition;
	}

	public Structure changeAttributeValue(int index, Object value) {
		Object[] changed = values.clone();
		changed[index] = value;
		return new DefaultStructure(definition, changed);
	}

	@Override
	public String toString() {
		return definition.getName() + Arrays.deepToString(values);
	}
}
