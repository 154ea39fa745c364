/* Stand-in for the host application's interactor event: plain replacement so the plug-in builds and runs outside the host. */
package com.obvezo.framework.common.extension.interaction;

public class InteractorEvent {
	private final byte[] message;

	public InteractorEvent(byte[] message) {
		this.message = message;
	}

	public byte[] getMessage() {
		return message;
	}
}
