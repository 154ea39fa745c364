/* Stand-in for the host application's structure definition: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.StructureDefinition;

import java.util.ArrayList;
import java.util.List;

public class DefaultStructureDefinition implements StructureDefinition {
	private final String name;
	private final List<PropertyDescriptor> attributes = new ArrayList<PropertyDescriptor>();

	public DefaultStructureDefinition(String name) {
		this.name = name;
	}

	public void addAttribute(PropertyDescriptor attribute) {
		attributes.add(attribute);
	}

	public String getName() {
		return name;
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	public String getAttributeName(int index) {
		return attributes.get(index).getName();
	}

	/** The position of the named attribute, or -1. */
	public int indexOf(String attributeName) {
		for (int i = 0; i < attributes.size(); i++) {
			if (attributes.get(i).getName().equals(attributeName)) {
				return i;
			}
		}
		return -1;
	}
}
