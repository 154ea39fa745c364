/* Stand-in for the host application's property set listener: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.core.property;

public interface PropertySetListener {
	void propertySetChanged(PropertySetEvent event);
}
