/* Stand-in for the host application's structured property value: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.core;

public interface Structure {
	Object getAttributeValue(String name);

	int getAttributeCount();

	StructureDefinition getStructureDefinition();

	/** Returns a copy of this structure with the attribute at index replaced. */
	Structure changeAttributeValue(int index, Object value);
}
