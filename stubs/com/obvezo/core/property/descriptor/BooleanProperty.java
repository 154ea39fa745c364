/* Stand-in for the host application's boolean attribute: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.property.descriptor;

public class BooleanProperty extends PropertyDescriptor {
	public BooleanProperty(String name) {
		super(name);
	}
}
