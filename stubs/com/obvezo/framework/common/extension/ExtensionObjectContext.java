/* Stand-in for the host application's extension object context: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.extension;

public interface ExtensionObjectContext {
}
