/* Stand-in for the host application's field roles: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.data;

public enum RoleType {
	input
}
