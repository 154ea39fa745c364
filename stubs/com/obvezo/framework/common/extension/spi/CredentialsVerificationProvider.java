/* Stand-in for the host application's credentials check: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.extension.spi;

import java.util.Map;

public interface CredentialsVerificationProvider {
	boolean verifyCredentials(String id, Map<String, Object> promptValues);
}
