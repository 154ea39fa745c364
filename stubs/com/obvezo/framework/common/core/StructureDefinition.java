/* Stand-in for the host application's structure definition: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.core;

public interface StructureDefinition {
	int getAttributeCount();

	String getAttributeName(int index);
}
