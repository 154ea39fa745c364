/*
 * Single callback receiving each InteractionEvent a request produces.
 */
package com.obvezo.tm1data.interaction;

/**
 * Told when a TM1 request begins, ends or fails.
 */
public interface InteractionListener {
	public void onInteractionEvent(InteractionEvent event);
}
