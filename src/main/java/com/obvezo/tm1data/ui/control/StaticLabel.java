/*
 * Display-only control that shows an HTML label built from resource text, with "{0}" replaced by
 * an image tag that points at the resource's image URL. It holds no value: getControlValue returns
 * null, and setting and disposing do nothing.
 */
package com.obvezo.tm1data.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.tm1data.ui.common.DefaultPropertyControl;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.net.URL;

import javax.swing.JLabel;

public class StaticLabel extends DefaultPropertyControl {
	private JLabel label;

	private static final String RESOURCE_KEY = "tips_showCubeWithMeasureDim";

	private static final String HTML_STA_TAG = "<html>";
	private static final String HTML_END_TAG = "</html>";
	private static final String PARA_STA_TAG = "<p>";
	private static final String PARA_END_TAG = "</p>";

	public void initControl(String propertyName, Properties properties,
			PropertyControlContext propertyControlContext) {

		String text  = propertyControlContext.
				getExtensionObjectUI().getSwingResourceProvider().
				getLabel(RESOURCE_KEY);

		URL  url = propertyControlContext.
				getExtensionObjectUI().getSwingResourceProvider().
				getImageURL(RESOURCE_KEY);

		String imageTag = "<img src = \"" + url + "\"/>";

		// Only the first "{0}" is replaced. The text must contain it, because indexOf returns -1
		// otherwise and substring(0, -1) throws StringIndexOutOfBoundsException. For example,
		// "Click {0} to show" becomes "Click <img src = "…"/> to show".
		int wildcardIdx = text.indexOf("{0}");

		String refinedText = text.substring(0, wildcardIdx) + imageTag
				+ text.substring(wildcardIdx + "{0}".length(), text.length());

		// The html and paragraph tags make JLabel render the text as HTML, which is needed for the
		// image tag to show.
		String labelText = HTML_STA_TAG;
		labelText = labelText + PARA_STA_TAG;
		labelText = labelText + refinedText ;
		labelText = labelText + PARA_END_TAG;
		labelText = labelText + HTML_END_TAG;

        label = new JLabel(labelText);
        // Both weights are 1 with horizontal fill, so the label spans the available width.
        addComponent(label, 0, 0, 1, 1, 1, 1,
        		GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, new Insets(0, 0, 0, 0));

	}

	public Object getControlValue() {
		return null;
	}

	public void setControlValue(Object value) {
	}

	public void disposeControl() {

	}

}
