/*
 * Static helpers that build Swing controls from resource keys, taking labels from getLabel and
 * tool tips from getString, and that manage one shared progress window. begainProcessing and
 * endProcessing share a static field, so they pair up per request and, being Swing calls, belong
 * on the event thread, which onEventThread reaches from other threads.
 */
package com.obvezo.tm1data.ui.common;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.tm1data.ui.dialog.OptionDialog;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Factories for the Swing components of the TM1 dialogs, each taking its text or icon from the
 * resource provider by its key, and the progress window shown while a request runs.
 */
public class UIUtilities {

    /**
     * At most one progress window exists at a time; null while none is shown.
     */
    private static JDialog processingWindow;

    public static AbstractButton createButton(SwingResourceProvider provider, String key) {
        return new JButton(provider.getLabel(key));
    }

    public static JComboBox createComBox(SwingResourceProvider provider, String key) {
        JComboBox comboBox = new JComboBox();
        // Not editable, so only items the caller adds can be chosen; the key supplies the tool
        // tip, not a label.
        comboBox.setEditable(false);
        comboBox.setToolTipText(provider.getString(key));
        return comboBox;
    }

    public static OptionDialog createOptionDialog(Frame parent, DefaultControlPanel panel,
            SwingResourceProvider provider, String key) {
        return new OptionDialog(parent, panel, provider, key);
    }

    /**
     * A null key gives a text field without a tool tip.
     */
    public static JTextComponent createTextFiled(SwingResourceProvider provider, String key) {
        JTextField textField = new JTextField();
        if (key != null) {
            textField.setToolTipText(provider.getString(key));
        }
        return textField;
    }

    public static JTextComponent createPasswordField(SwingResourceProvider provider, String key) {
        JPasswordField passwordField = new JPasswordField();
        passwordField.setToolTipText(provider.getString(key));
        return passwordField;
    }

    public static JLabel createLabel(SwingResourceProvider provider, String key) {
        return new JLabel(provider.getLabel(key));
    }

    /**
     * Null when the provider has no image for the key.
     */
    public static ImageIcon createIcon(SwingResourceProvider provider, String key) {
        URL url = provider.getImageURL(key);
        return (url == null) ? null : new ImageIcon(url);
    }

    /**
     * Shows a small window over the parent with the key's text and an indeterminate progress bar,
     * replacing one that is still open.
     */
    public static void begainProcessing(Container parent, SwingResourceProvider provider, String key) {
        // Closing any earlier window first keeps it from staying open once this field is
        // overwritten.
        endProcessing();
        // Only a Window can own the dialog; other containers leave it unowned, though it is still
        // centred over them.
        Window owner = (parent instanceof Window) ? (Window) parent : null;
        processingWindow = new JDialog(owner);
        // No title bar or close button, so endProcessing is what removes it.
        processingWindow.setUndecorated(true);
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        // A null or empty key skips the lookup, and a key without a label gives blank text too.
        String text = (key == null || key.length() == 0) ? null : provider.getLabel(key);
        panel.add(new JLabel(text == null ? "" : text), BorderLayout.NORTH);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        panel.add(progressBar, BorderLayout.CENTER);
        processingWindow.getContentPane().add(panel);
        // Packed before positioning so centring uses the real size.
        processingWindow.pack();
        processingWindow.setLocationRelativeTo(parent);
        // A JDialog is modeless by default, so this returns at once and the caller's work goes on.
        processingWindow.setVisible(true);
    }

    /**
     * Closes the progress window, if one is open.
     */
    public static void endProcessing() {
        if (processingWindow != null) {
            processingWindow.dispose();
            // Cleared so a second call does nothing.
            processingWindow = null;
        }
    }

    /**
     * Runs the task now on the event thread, or queues it there from any other thread.
     */
    public static void onEventThread(Runnable task) {
        // From other threads the task runs later, so its effect may not be visible yet when this
        // returns.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
