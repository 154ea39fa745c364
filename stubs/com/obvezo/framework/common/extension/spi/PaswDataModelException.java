/* Stand-in for the host application's data model exception: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.PaswException;

public class PaswDataModelException extends PaswException {
	public PaswDataModelException(String message) {
		super(message);
	}
}
