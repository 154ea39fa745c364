/* Stand-in for the host application's UI callback request: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.ui.common;

public class UICallbackRequest {
	private final String actionName;
	private final Object parameter;

	public UICallbackRequest(String actionName, Object parameter) {
		this.actionName = actionName;
		this.parameter = parameter;
	}

	public String getActionName() {
		return actionName;
	}

	public Object getParameter() {
		return parameter;
	}
}
