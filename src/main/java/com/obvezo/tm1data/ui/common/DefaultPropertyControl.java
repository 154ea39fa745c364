package com.obvezo.tm1data.ui.common;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Base property control that lays out its components on a shared panel.
 */
public abstract class DefaultPropertyControl implements PropertyControl {

    /**
     * Created once in the constructor and returned by getUIComponent; every addComponent call
     * lands on this same panel.
     */
    private DefaultControlPanel layoutPanel;
    /**
     * Starts false and is only stored; changing it does not enable or disable the panel or its
     * components.
     */
    private boolean enabled;

    public DefaultPropertyControl() {
        layoutPanel = new DefaultControlPanel("");
    }

    @Override
    public void dataModelUpdated(DataModel dataModel) {
    }

    @Override
    public boolean isControlEnabled() {
        return enabled;
    }

    @Override
    public void setControlEnabled(boolean enable) {
        enabled = enable;
    }

    @Override
    public JComponent getUIComponent() {
        return layoutPanel;
    }

    /**
     * Adds a component to the layout panel.
     * 
     * @param component
     * @param row
     * @param col
     * @param width
     * @param height
     * @param ipadx
     * @param ipady
     * @param fill
     * @param anchor
     * @param insets
     */
    protected void addComponent(JComponent component, int row, int col,
            int width, int height, double ipadx, double ipady, int fill,
            int anchor, Insets insets) {

        // Arguments are forwarded unchanged and in the same order to the panel's own addComponent.
        layoutPanel.addComponent(component, row, col, width, height, ipadx,
                ipady, fill, anchor, insets);
    }
}
