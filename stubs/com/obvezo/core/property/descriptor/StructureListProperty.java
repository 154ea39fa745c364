/* Stand-in for the host application's structure list attribute: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.property.descriptor;

public class StructureListProperty extends PropertyDescriptor {
	private final DefaultStructureDefinition elementDefinition;

	public StructureListProperty(String name, DefaultStructureDefinition elementDefinition) {
		super(name);
		this.elementDefinition = elementDefinition;
	}

	public DefaultStructureDefinition getElementDefinition() {
		return elementDefinition;
	}
}
