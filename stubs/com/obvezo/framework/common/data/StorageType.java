/* Stand-in for the host application's storage types: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.data;

public enum StorageType {
	string, integer, real, time, date, timestamp
}
