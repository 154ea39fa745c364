/* Stand-in for the host application's attribute descriptor: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.property.descriptor;

public abstract class PropertyDescriptor {
	private final String name;

	protected PropertyDescriptor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
