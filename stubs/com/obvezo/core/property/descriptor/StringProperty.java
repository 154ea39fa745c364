/* Stand-in for the host application's string attribute: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.property.descriptor;

public class StringProperty extends PropertyDescriptor {
	public StringProperty(String name) {
		super(name);
	}
}
