/* Stand-in for the host application's data model operation: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.extension.data;

public interface DataModelOperation {
}
