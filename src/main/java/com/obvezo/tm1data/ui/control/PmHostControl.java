/*
 * Property control that holds a single text field for a system URL, created from the
 * "pm_system_name" resource key. initControl takes the resource provider from the context, creates
 * the field and its panel, and places the field. getControlValue reads the field's current text on
 * every call, so edits are picked up without listeners. setControlValue pushes non-null strings
 * into both the cached value and the field. disposeControl nulls every reference, so no accessor
 * works after it.
 */
package com.obvezo.tm1data.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;
import com.obvezo.tm1data.ui.common.DefaultPropertyControl;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class PmHostControl extends DefaultPropertyControl implements
                                                                AdvancedPropertyControl {

    protected SwingResourceProvider provider;
    protected PropertyControlContext context;

    private static final String PM_System_txt_ResourceKey = "pm_system_name";

    //members for storing location control values
    protected DefaultControlPanel layoutPanel;
    private JTextComponent urlTxt;
    /**
     * Cache of the last value; it is overwritten from the text field on each getControlValue.
     */
    private String url;


    public void disposeControl() {
        provider = null;
        context = null;

        layoutPanel = null;
        urlTxt = null;

        url = null;
    }

    public Object getControlValue() {
        /* Private members are updated to reflect changes in the user input
         * components, then they are returned to the client.
         */
        url = urlTxt.getText();
        return url ;
    }

    /**
     * A null value is ignored, leaving the current text unchanged; a value that is not a String
     * throws ClassCastException.
     */
    public void setControlValue(Object value) {
        /*
         * This method is used to set values to the control
         */
        if (value != null) {
            url = (String) value;
            urlTxt.setText(url);
            urlTxt.updateUI();
        }
    }

    public void initControl(String propertyName, Properties props,
                            PropertyControlContext controlContext) {

        this.context = controlContext;
        // The provider must be set before initComponents, which uses it to create the text field.
        provider = context.getExtensionObjectUI().getSwingResourceProvider();

        initComponents();
        addCompoenets();
    }

    protected void initComponents() {
        // the pm system url text box
        urlTxt = UIUtilities.createTextFiled(provider, PM_System_txt_ResourceKey);
        layoutPanel  = new DefaultControlPanel("");
    }

    protected void addCompoenets() {

        int row = 0;

        // Single row with both weights 1 and horizontal fill, so the field stretches across the
        // panel's width.
        layoutPanel.addComponent(urlTxt, row, 0, 1, 1, 1, 1
                            , GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START
                            , new Insets(0,0,0,0));
    }

    /**
     * Model changes do not affect this control.
     */
    public void dataModelUpdated(DataModel dataModel) {
    }

    /*
     * The next are to implement AdvancedPropertyControl
     */

    public JComponent getUIComponent() {
        // The panel, not the bare field, is what gets placed into the form.
        return layoutPanel;
    }

    /**
     * Both this and getLabeledComponent return the text field, so focus and the label attach to
     * the input itself.
     */
    public JComponent getComponent() {
        return urlTxt;
    }

    public JComponent getLabeledComponent() {
        return urlTxt;
    }

}
