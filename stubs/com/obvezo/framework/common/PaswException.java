/* Stand-in for the host application's framework exception: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common;

public class PaswException extends Exception {
	public PaswException(String message) {
		super(message);
	}
}
