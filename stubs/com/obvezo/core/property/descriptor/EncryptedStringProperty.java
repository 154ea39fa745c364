/* Stand-in for the host application's encrypted string attribute: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.property.descriptor;

public class EncryptedStringProperty extends PropertyDescriptor {
	public EncryptedStringProperty(String name) {
		super(name);
	}
}
