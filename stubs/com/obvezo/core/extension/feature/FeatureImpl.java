/* Stand-in for the host's node (feature): keeps the node's properties, tells listeners and the open dialog's controls of changes, and hands out the PM hub interactor. */
package com.obvezo.core.extension.feature;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.application.Session;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.host.hub.PmHubInteractor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public class FeatureImpl implements Feature {
	private final String extensionId;
	private final ExtensionObjectPeer peer;
	private final Session session;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final List<PropertySetListener> listeners = new CopyOnWriteArrayList<PropertySetListener>();
	private volatile ExtensionObjectSwingUI swingUI;

	public FeatureImpl(String extensionId, ExtensionObjectPeer peer, Session session) {
		this.extensionId = extensionId;
		this.peer = peer;
		this.session = session;
	}

	/** The open dialog, whose controls are handed the properties set on the node; null once it is closed. */
	public void setSwingUI(ExtensionObjectSwingUI swingUI) {
		this.swingUI = swingUI;
	}

	public void addPropertySetListener(PropertySetListener listener) {
		listeners.add(listener);
	}

	public void removePropertySetListener(PropertySetListener listener) {
		listeners.remove(listener);
	}

	public Object getProperty(String name) {
		synchronized (values) {
			return values.get(name);
		}
	}

	/** Listeners are told in the calling thread; the control bound to the name gets the value on the event thread. */
	public void setProperty(String name, Object value) {
		synchronized (values) {
			values.put(name, value);
		}
		DefaultProperties changed = new DefaultProperties();
		changed.addProperty(name, value);
		PropertySetEvent event = new PropertySetEvent(changed);
		for (PropertySetListener listener : listeners) {
			listener.propertySetChanged(event);
		}
		ExtensionObjectSwingUI ui = swingUI;
		if (ui != null) {
			PropertyControl control = ui.getPropertyControl(name);
			if (control != null) {
				if (SwingUtilities.isEventDispatchThread()) {
					control.setControlValue(value);
				} else {
					SwingUtilities.invokeLater(() -> control.setControlValue(value));
				}
			}
		}
	}

	public ExtensionObjectPeer getExtensionObjectPeer() {
		return peer;
	}

	public String getExtensionID() {
		return extensionId;
	}

	/** A copy of the current values. */
	public Properties getProperties() {
		DefaultProperties properties = new DefaultProperties();
		synchronized (values) {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				properties.addProperty(entry.getKey(), entry.getValue());
			}
		}
		return properties;
	}

	public Session getSession() {
		return session;
	}

	public Interactor newInteractor(String interactorId, InteractorListener listener) {
		return new PmHubInteractor(listener);
	}
}
