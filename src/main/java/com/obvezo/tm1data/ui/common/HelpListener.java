/*
 * Single no-argument callback a dialog runs when help is requested.
 */
package com.obvezo.tm1data.ui.common;

/**
 * Called when the user asks for help in a dialog.
 */
public interface HelpListener {
    public void invokeHelp();
}
