/* Stand-in for the host's start of a node: creates a TM1 import or export node from the plug-in's descriptor, runs its dialog and, after OK, does what the host does before the node runs. */
package com.obvezo.host;

import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.CredentialsVerificationProvider;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Arguments: import|export, the application's internal name (modeler or statistics, default
 * modeler), and for export the names of the node's input fields, e.g.
 * {@code export modeler Region Product Month Amount}.
 */
public class Start {
	public static void main(String[] args) throws InterruptedException {
		if (args.length == 0) {
			System.err.println("usage: import|export [modeler|statistics] [input field ...]");
			System.exit(1);
		}
		// The node runs in a thread group of its own, so the event thread and the threads the plug-in
		// starts belong to it and their uncaught exceptions reach stderr, whatever runs the start.
		ThreadGroup group = new ThreadGroup("TM1 node") {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				System.err.print("Exception in thread \"" + thread.getName() + "\" ");
				e.printStackTrace();
			}
		};
		Thread node = new Thread(group, () -> {
			try {
				run(args[0], args.length > 1 ? args[1] : "modeler", Arrays.asList(args).subList(Math.min(2, args.length), args.length));
			} catch (Throwable e) {
				e.printStackTrace();
				System.exit(1);
			}
		}, "TM1 node");
		node.start();
		node.join();
		System.exit(0);
	}

	private static void run(String type, String application, List<String> inputFields) throws Exception {
		NodeDescriptor descriptor = NodeDescriptor.read(type);
		HostSession session = new HostSession(new HostApplication(application));
		ExtensionObjectPeer peer = (ExtensionObjectPeer) NodeDescriptor.newInstance(descriptor.getPeerClass());
		FeatureImpl feature = new FeatureImpl(descriptor.getId(), peer, session);
		descriptor.initProperties(feature);
		peer.initExtensionObject(feature, feature.getProperties(), null);

		if (!new NodeDialog(descriptor, feature, session, inputFields).open()) {
			return;
		}
		if (type.equals("import")) {
			printOutputFields((OutputDataModelProvider) peer, feature);
		} else {
			printMapping((Structure) feature.getProperty("tm1Exporter.fields_to_cube"));
		}
		checkCredentials((CredentialsVerificationProvider) peer, feature);
	}

	private static void printOutputFields(OutputDataModelProvider provider, FeatureImpl feature) throws Exception {
		for (DataModelOperation operation : provider.getDataModelOperations(null, feature.getProperties())) {
			AddFieldImpl field = (AddFieldImpl) operation;
			System.out.println("field " + field.getFieldName() + " storage=" + field.getField().getStorageType()
					+ " measurement=" + field.getField().getMeasurementType());
		}
	}

	@SuppressWarnings("unchecked")
	private static void printMapping(Structure fieldsToCube) {
		for (Structure dimension : (List<Structure>) fieldsToCube.getAttributeValue("dimension_map")) {
			if (Boolean.TRUE.equals(dimension.getAttributeValue("sliceOn"))) {
				System.out.println("dimension " + dimension.getAttributeValue("dimension_name") + " sliced on element "
						+ dimension.getAttributeValue("field_name"));
			} else {
				System.out.println("dimension " + dimension.getAttributeValue("dimension_name") + " <- field "
						+ dimension.getAttributeValue("field_name"));
			}
		}
		for (Structure measure : (List<Structure>) fieldsToCube.getAttributeValue("measure_map")) {
			System.out.println("measure " + measure.getAttributeValue("element_name") + " <- field "
					+ measure.getAttributeValue("field_name"));
		}
	}

	/** Asks for the credentials, prefilled from the stored connection, and has the peer check them. */
	private static void checkCredentials(CredentialsVerificationProvider provider, FeatureImpl feature) throws Exception {
		String connectionName = feature.getExtensionID() + ".connection";
		Structure connection = (Structure) feature.getProperty(connectionName);
		Map<String, Object> promptValues = new HashMap<String, Object>();
		SwingUtilities.invokeAndWait(() -> {
			JTextField server = new JTextField(attribute(connection, "server_name"), 20);
			JTextField namespace = new JTextField(attribute(connection, "namespace"), 20);
			JTextField user = new JTextField(attribute(connection, "user_name"), 20);
			JPasswordField password = new JPasswordField(attribute(connection, "password"), 20);
			JPanel fields = new JPanel(new GridLayout(0, 2, 6, 4));
			fields.add(new JLabel("Server:"));
			fields.add(server);
			fields.add(new JLabel("Namespace:"));
			fields.add(namespace);
			fields.add(new JLabel("User:"));
			fields.add(user);
			fields.add(new JLabel("Password:"));
			fields.add(password);
			if (JOptionPane.showConfirmDialog(null, fields, "Credentials for " + feature.getExtensionID(),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
				promptValues.put(connectionName + ":server_name", server.getText());
				promptValues.put(connectionName + ":namespace", namespace.getText());
				promptValues.put(connectionName + ":user_name", user.getText());
				promptValues.put(connectionName + ":password", new String(password.getPassword()));
			}
		});
		// Cancel skips the check.
		if (promptValues.isEmpty()) {
			return;
		}
		System.out.println("credentials verified: " + provider.verifyCredentials(feature.getExtensionID(), promptValues));
	}

	/** The attribute's text, empty when there is no connection yet. */
	private static String attribute(Structure connection, String name) {
		Object value = connection == null ? null : connection.getAttributeValue(name);
		return value == null ? "" : value.toString();
	}
}
