/*
 * Wraps a caller-supplied panel in a modal dialog with OK, Cancel and Help buttons, and reports
 * whether OK closed it. Both constructors build the buttons, place the sub-panel above a centred
 * button row, pack the dialog and centre it on the screen. The caller then calls setVisible(true),
 * which blocks because the dialog is modal, and reads isOK once it returns. The three buttons and
 * the Enter and Escape keys all reach actionPerformed, which routes by event source to doOK,
 * doCancel or doHelp. Help goes to a HelpListener supplied through setHelpListener.
 */
package com.obvezo.tm1data.ui.dialog;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.tm1data.ui.common.HelpListener;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.ui.common.HelpController;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class OptionDialog extends JDialog implements ActionListener,
	HelpController {
    private static final KeyStroke CANCEL_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    private static final KeyStroke OK_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

    private static final String OK_BUTTON = "okButton";

    private static final String CANCEL_BUTTON = "cancelButton";

    private static final String HELP_BUTTON = "helpButton";

    private SwingResourceProvider provider;

    private DefaultControlPanel mainPanel;

    private DefaultControlPanel subPanel;

    private AbstractButton okButton;

    private AbstractButton cancelButton;

    private AbstractButton helpButton;

    /**
     * Starts false and is set only by doOK and doCancel; closing the window from its frame hides
     * it without touching this field, so the field keeps its previous value.
     */
    private Boolean bOK;

    private HelpListener helpListener;

    public OptionDialog(final Frame parent, DefaultControlPanel subPanel, SwingResourceProvider resourceProvider,
	    String resourceKey ) {
	// The third argument makes the dialog modal, so setVisible(true) does not return until one of
	// the handlers hides the dialog.
	super(parent, resourceProvider.getString(resourceKey), true);
	mainPanel = new DefaultControlPanel("");
	this.provider = resourceProvider;
	this.bOK = false;
	this.subPanel = subPanel;
	initComponents();
	addComponents();
	getContentPane().add(mainPanel);

	// The dialog is sized to fit the sub-panel, the button row and the window frame.
	pack();
	// This must come after pack, because centring uses the current size.
	bringToScreenCenter();
    }

    /**
     * Same construction as the Frame constructor, for dialogs owned by another dialog.
     */
    public OptionDialog(final Dialog parent, DefaultControlPanel subPanel, SwingResourceProvider resourceProvider,
	    String resourceKey ) {
	super(parent, resourceProvider.getString(resourceKey), true);
	mainPanel = new DefaultControlPanel("");
	this.provider = resourceProvider;
	this.bOK = false;
	this.subPanel = subPanel;
	initComponents();
	addComponents();
	getContentPane().add(mainPanel);
	pack();
	bringToScreenCenter();
    }

    @Override
    public void setVisible(boolean visible ) {
	if (visible) {
	    // Focus is requested once the dialog shows, since on a modal dialog the super call blocks
	    // until the dialog is hidden again.
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    okButton.requestFocusInWindow();
		}
	    });
	}
	super.setVisible(visible);
    }

    @Override
    public void dispose() {
	// The fields are nulled after unregistering, so a second dispose skips both blocks instead of
	// unregistering again.
	if (cancelButton != null) {
	    cancelButton.unregisterKeyboardAction(CANCEL_KEYSTROKE);
	    cancelButton = null;
	}
	if (okButton != null) {
	    okButton.unregisterKeyboardAction(OK_KEYSTROKE);
	    okButton = null;
	}
	super.dispose();
    }

    public void actionPerformed(ActionEvent e ) {
	// Swing keyboard actions are delivered with the registering button as the event source, so
	// Enter and Escape also reach doOK and doCancel through these comparisons.
	if (e.getSource() == okButton) {
	    doOK();
	} else if (e.getSource() == cancelButton) {
	    doCancel();
	} else if (e.getSource() == helpButton) {
	    doHelp();
	}
    }

    private void initComponents() {

	okButton = UIUtilities.createButton(provider, OK_BUTTON);
	okButton.addActionListener(this);
	// WHEN_IN_FOCUSED_WINDOW lets Enter trigger OK while focus is anywhere in the dialog, not only
	// on the button.
	okButton.registerKeyboardAction(this, OK_KEYSTROKE, javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
	cancelButton = UIUtilities.createButton(provider, CANCEL_BUTTON);
	cancelButton.addActionListener(this);
	helpButton = UIUtilities.createButton(provider, HELP_BUTTON);
	helpButton.addActionListener(this);
	cancelButton.registerKeyboardAction(this, CANCEL_KEYSTROKE, javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);

    }

    private void addComponents() {
	mainPanel.addComponent(subPanel, 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
		GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));

	JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	optionsPanel.add(okButton);
	optionsPanel.add(cancelButton);
	optionsPanel.add(helpButton);
	// The button row gets zero vertical weight, so any extra height the dialog receives goes to
	// the sub-panel.
	mainPanel.addComponent(optionsPanel, 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
		GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));

    }

    private void bringToScreenCenter() {
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	Dimension screenSize = toolkit.getScreenSize();
	Dimension dialogSize = this.getSize();
	// Offsets half the dialog from the screen midpoint, e.g. a 1920x1080 screen and a 500x400
	// dialog give a location of (710, 340).
	this.setLocation(screenSize.width / 2 - (dialogSize.width / 2), screenSize.height / 2
		- (dialogSize.height / 2));
    }

    public void setHelpListener(HelpListener helpListener ) {
	this.helpListener = helpListener;
    }

    private void doCancel() {
	bOK = false;
	// Only hides the dialog; disposing it is left to the caller, who can still read isOK
	// afterwards.
	setVisible(false);
    }

    private void doOK() {
	bOK = true;
	setVisible(false);
    }

    private void doHelp() {
	// With no listener set, the Help button and helpRequested do nothing.
	if (helpListener != null) {
	    helpListener.invokeHelp();
	}
    }

    public Boolean isOK() {
	return bOK;
    }

    /**
     * HelpController entry point; the component argument is ignored and the request takes the same
     * path as the Help button.
     */
    public void helpRequested(Object component ) {
	doHelp();
    }
}
