/* Stand-in for the host's node dialog: holds the node's property controls and managed elements and routes their events to the UI peer. */
package com.obvezo.ui.swing.common;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.UISession;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.host.PluginResources;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTabbedPane;

public class SwingFeatureUI implements ExtensionObjectSwingUI, PropertyControlContext, ManagedPanelContext {
	private final FeatureImpl feature;
	private final ExtensionObjectSwingUIPeer uiPeer;
	private final UISession session;
	private final ControlManager controlManager;
	private final SwingResourceProvider resources = new PluginResources();
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final Map<String, PropertyControl> controls = new LinkedHashMap<String, PropertyControl>();
	private final Map<String, ManagedUIElement> elements = new LinkedHashMap<String, ManagedUIElement>();

	public SwingFeatureUI(FeatureImpl feature, ExtensionObjectSwingUIPeer uiPeer, UISession session) {
		this.feature = feature;
		this.uiPeer = uiPeer;
		this.session = session;
		this.controlManager = new ControlManager(feature);
	}

	public void addPropertyControl(String propertyName, PropertyControl control) {
		controls.put(propertyName, control);
	}

	public void addManagedUIElement(String id, ManagedUIElement element) {
		elements.put(id, element);
	}

	public ExtensionObjectSwingUIPeer getSwingUIPeer() {
		return uiPeer;
	}

	public ControlManager getControlManager() {
		return controlManager;
	}

	public ExtensionObject getExtensionObject() {
		return feature;
	}

	/** A fresh set of every control's current value, keyed by property name. */
	public Properties getControlValues() {
		DefaultProperties values = new DefaultProperties();
		for (Map.Entry<String, PropertyControl> entry : controls.entrySet()) {
			values.addProperty(entry.getKey(), entry.getValue().getControlValue());
		}
		return values;
	}

	public PropertyControl getPropertyControl(String propertyName) {
		return controls.get(propertyName);
	}

	public ManagedUIElement getManagedUIElement(String id) {
		return elements.get(id);
	}

	public SwingResourceProvider getSwingResourceProvider() {
		return resources;
	}

	public UICallbackRequest newUICallbackRequest(String actionName, Object parameter) {
		return new UICallbackRequest(actionName, parameter);
	}

	/** Prints the request; the answer is always TRUE. */
	public Object invokeUICallback(UICallbackRequest request) {
		System.out.println("preview requested: " + request.getActionName());
		return Boolean.TRUE;
	}

	public JTabbedPane getJTabbedPane() {
		return tabbedPane;
	}

	public ExtensionObjectSwingUI getExtensionObjectUI() {
		return this;
	}

	public void notifyControlValueChanged(String propertyName) {
		uiPeer.onSwingUIEvent(new SwingUIEvent(SwingUIEvent.EventType.controlValueChanged, propertyName));
	}

	public UISession getUISession() {
		return session;
	}
}
