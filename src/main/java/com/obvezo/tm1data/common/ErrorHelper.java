/*
 * Resolves an interactor reply to display text by resource lookup, falling back to the raw reply.
 */
package com.obvezo.tm1data.common;

import com.obvezo.framework.common.core.ResourceProvider;

/**
 * Turns an error reply of the interactor into the text shown to the user.
 */
public class ErrorHelper {

	/**
	 * A reply that is a key of the module's messages gives that message; any other reply is
	 * returned as it is.
	 */
	public static String getErrorMessage(ResourceProvider provider, String replyContent) {
		// Looks up the trimmed reply; a null reply returns null.
		String message = (provider == null || replyContent == null) ? null : provider.getString(replyContent.trim());
		return (message == null) ? replyContent : message;
	}
}
