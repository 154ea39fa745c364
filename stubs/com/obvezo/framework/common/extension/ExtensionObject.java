/* Stand-in for the host application's extension object: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;

public interface ExtensionObject {
	Object getProperty(String name);

	void setProperty(String name, Object value);

	ExtensionObjectPeer getExtensionObjectPeer();

	String getExtensionID();
}
