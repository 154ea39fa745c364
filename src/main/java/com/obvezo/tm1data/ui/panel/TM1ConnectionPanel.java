/*
 * Edits the connection settings for one TM1 server: a namespace combo box, a user name field and a
 * password field. setServer fills the fields from a TM1Server. It fills the combo box from a JSON
 * server listing, or from the server's stored namespace alone when the listing is null. Each fill
 * records in isJsonServersNull and oldNamespace which case applied. getNamespace reads those two
 * fields and namespaceList, and returns the default value whenever the combo box shows only the
 * localized no-namespace label. The getters read the live component values, so they reflect the
 * user's edits.
 */
package com.obvezo.tm1data.ui.panel;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.tm1data.common.TM1Server;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Panel class for the TM1 connection dialog.
 */
public class TM1ConnectionPanel extends DefaultControlPanel {

    private static final String CONNECTIONDIALOG_NAMESPACE = "connectiondialog.namespace"; //$NON-NLS-1$

    private static final String CONNECTIONDIALOG_USRNAME = "connectiondialog.userName"; //$NON-NLS-1$

    private static final String CONNECTIONDIALOG_PASSWORD = "connectiondialog.password"; //$NON-NLS-1$

    private static final String CONNECTION_NONE_NAMESPACE = "connection.none_namespace"; //$NON-NLS-1$

    private static final String DEFAULT_NAMESPACE_VALUE = ""; //$NON-NLS-1$

    private SwingResourceProvider provider;

    private JLabel userNameLabel;

    private JTextComponent userNameTextField;

    private JLabel namespaceLabel;

    private JComboBox namespaceCmbox;

    private JLabel passwordLabel;

    private JTextComponent passwordField;

    /**
     * Holds only the namespace names added from the JSON listing for the current server. It is
     * cleared on every fill, so its size tells getNamespace whether the listing offered any
     * namespace.
     */
    private List<String> namespaceList;

    /**
     * True when the last fill had no JSON listing; it starts false, so before any setServer call
     * getNamespace takes the empty-namespaceList branch.
     */
    private boolean isJsonServersNull;

    /**
     * The namespace passed to the last fill, compared by getNamespace with the default value.
     */
    private String oldNamespace;

    private static final String KEY_SERVERS = "servers"; //$NON-NLS-1$

    private static final String KEY_NAME = "name"; //$NON-NLS-1$

    private static final String KEY_NAMESPACES = "namespaces"; //$NON-NLS-1$

    private static final String KEY_NAMESPACE = "namespace"; //$NON-NLS-1$

    private static final String KEY_TYPE = "type"; //$NON-NLS-1$

    /**
     * initComponents must run before addComponents, which places the components created there.
     */
    public TM1ConnectionPanel( String title, ExtensionObjectSwingUI swingUI ) {
	super(title);
	isJsonServersNull = false;
	oldNamespace = DEFAULT_NAMESPACE_VALUE;
	this.provider = swingUI.getSwingResourceProvider();
	initComponents();
	addComponents();
    }

    public void setServer( TM1Server server, JSONObject jsonServers ) {
	// Note:if jsonServers is null, we should refresh cmbox based on the
	// local
	// namespace value.
	updateNamespaceCombobox(server.getServeName(), server.getNamespace(), jsonServers);
	// The text fields are filled independently of the combo box; the early return for a null
	// server name does not skip them.
	userNameTextField.setText(server.getUserName());
	passwordField.setText(server.getPassword());
    }

    public String getUserName() {
	return this.userNameTextField.getText();
    }

    public String getPassword() {
	return this.passwordField.getText();
    }

    public String getNamespace() {
	Object namespace = this.namespaceCmbox.getSelectedItem();

	// The default value is returned in three cases: nothing is selected; the last fill had no
	// listing and a default stored namespace, so the selected item is the no-namespace label; or
	// the listing had no namespaces for the server, so again only the label is shown. For example,
	// a fill with jsonServers null and a stored namespace "LDAP" returns "LDAP", while one with a
	// stored default namespace returns the default, not the label text.
	if ((namespace == null) || (isJsonServersNull() && DEFAULT_NAMESPACE_VALUE.equals(getOldNamespace()))
		|| (!isJsonServersNull() && namespaceList.size() == 0)) {
	    return DEFAULT_NAMESPACE_VALUE;
	}
	return (String) namespace;
    }

    private JComboBox getNamespaceCmbox() {
	return this.namespaceCmbox;
    }

    private void updateNamespaceCombobox( String serverName, String namesapceName, JSONObject jsonServers ) {
	// A null server name returns before anything is cleared, so the combo box, namespaceList and
	// both flags keep their values from the previous fill.
	if (serverName == null) {
	    return;
	}
	JComboBox cmBox = getNamespaceCmbox();
	cmBox.setEnabled(true);

	cmBox.removeAllItems();
	namespaceList.clear();

	// This local shadows the field of the same name; the field changes only through
	// mark4NoneNamespace.
	String oldNamespace = namesapceName;
	String noneNamespace = provider.getString(CONNECTION_NONE_NAMESPACE);
	if (jsonServers == null) {
	    // Without a listing, the combo box offers only one choice: the stored namespace, or the
	    // no-namespace label when the stored value is the default.
	    mark4NoneNamespace(true, oldNamespace);
	    boolean isDefaultNamespace = DEFAULT_NAMESPACE_VALUE.equals(oldNamespace);
	    if (isDefaultNamespace) {
		cmBox.addItem(noneNamespace);
		cmBox.setSelectedItem(noneNamespace);
	    } else {
		cmBox.addItem(oldNamespace);
		cmBox.setSelectedItem(oldNamespace);
	    }
	    // namespaceList was just cleared and nothing is added to it in this branch, so the box is
	    // disabled exactly when it shows the no-namespace label.
	    if (namespaceList.size() == 0 && isDefaultNamespace) {
		cmBox.setEnabled(false);
	    }
	} else {
	    mark4NoneNamespace(false, oldNamespace);
	    addElements(cmBox, jsonServers, serverName);
	    // Reached when no server entry has a matching name, or when none of its namespace entries
	    // qualify; the label is then shown as the only, disabled choice.
	    if (namespaceList.size() == 0) {
		cmBox.addItem(noneNamespace);
		cmBox.setSelectedItem(noneNamespace);
		cmBox.setEnabled(false);
	    } else {
		// Keeps the stored namespace selected when the listing still contains it.
		pickSelectedItem(cmBox, oldNamespace);
	    }
	}

    }

    private void addElements( JComboBox cmbox, JSONObject jsonServers, String serverName ) {
	// Expects a "servers" array of objects that each carry a "name" and a "namespaces" array;
	// every namespace entry needs a "type" and may carry a "name".
	JSONArray jsonSrvs = (JSONArray) jsonServers.get(KEY_SERVERS);
	if (jsonSrvs != null) {
	    for (int i = 0; i < jsonSrvs.size(); i++) {
		JSONObject server = (JSONObject) jsonSrvs.get(i);
		String srvName = (String) server.get(KEY_NAME);
		// Every server entry with a matching name contributes its namespaces, so repeated entries
		// add repeated items.
		if (srvName.equals(serverName)) {
		    JSONArray jsonNamespaces = (JSONArray) server.get(KEY_NAMESPACES);
		    if (jsonNamespaces != null) {
			for (int j = 0; j < jsonNamespaces.size(); ++j) {
			    JSONObject jsonNamespace = (JSONObject) jsonNamespaces.get(j);
			    String type = (String) jsonNamespace.get(KEY_TYPE);
			    // Only entries whose type equals the value of KEY_NAMESPACE are offered, and of
			    // those only ones with a non-null name.
			    if (type.equals(KEY_NAMESPACE)) {
				String namespaceName = (String) jsonNamespace.get(KEY_NAME);
				if (namespaceName != null) {
				    cmbox.addItem(namespaceName);
				    namespaceList.add(namespaceName);
				}
			    }
			}
		    }
		}
	    }
	}
    }

    private void mark4NoneNamespace( boolean isJsonServersNull, String oldNamespace ) {
	setJsonServersNull(isJsonServersNull);
	setOldNamespace(oldNamespace);
    }

    private void pickSelectedItem( JComboBox comboBox, String oldValue ) {
	if (oldValue == null) {
	    return;
	}
	// The scan does not stop at a match, so with equal items the last one is selected; with no
	// match the selection is left as the combo box set it while the items were added.
	for (int i = 0; i < comboBox.getModel().getSize(); i++) {
	    String val = comboBox.getItemAt(i).toString();
	    if (oldValue.equals(val)) {
		comboBox.setSelectedIndex(i);
	    }
	}
    }

    private void initComponents() {
	this.namespaceLabel = UIUtilities.createLabel(provider, CONNECTIONDIALOG_NAMESPACE);
	this.namespaceCmbox = UIUtilities.createComBox(provider, CONNECTIONDIALOG_NAMESPACE);
	namespaceLabel.setLabelFor(namespaceCmbox);

	this.userNameLabel = UIUtilities.createLabel(provider, CONNECTIONDIALOG_USRNAME);
	this.userNameTextField = UIUtilities.createTextFiled(provider, CONNECTIONDIALOG_USRNAME);
	userNameLabel.setLabelFor(userNameTextField);

	this.passwordLabel = UIUtilities.createLabel(provider, CONNECTIONDIALOG_PASSWORD);
	this.passwordField = UIUtilities.createPasswordField(provider, CONNECTIONDIALOG_PASSWORD);
	passwordLabel.setLabelFor(passwordField);

	// Created here so that the first setServer call can clear and refill it.
	namespaceList = new ArrayList<String>();
    }

    private void addComponents() {

	// Labels sit in column 0 and their fields span three columns from column 1. The first two rows
	// get a 20-pixel top inset and the password row a 2-pixel one, keeping it close to the user
	// name row.
	int left = 20, right = 20, top = 20, internal = 2;

	int row = 0;

	addComponent(namespaceLabel, row, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START,
		new Insets(top, left, internal, internal));
	addComponent(namespaceCmbox, row, 1, 3, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
		new Insets(top, internal, internal, right));

	row++;
	addComponent(userNameLabel, row, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START,
		new Insets(top, left, internal, internal));
	addComponent(userNameTextField, row, 1, 3, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
		new Insets(top, internal, internal, right));

	row++;
	addComponent(passwordLabel, row, 0, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.LINE_START,
		new Insets(internal, left, internal, internal));
	addComponent(passwordField, row, 1, 3, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
		new Insets(internal, internal, internal, right));

	// Fixes the preferred size at 500x300, so the enclosing dialog packs to at least this size
	// whatever the row contents.
	setPreferredSize(new Dimension(500, 300));
    }

    private boolean isJsonServersNull() {
	return isJsonServersNull;
    }

    private void setJsonServersNull( boolean isJsonServersNull ) {
	this.isJsonServersNull = isJsonServersNull;
    }

    private String getOldNamespace() {
	return oldNamespace;
    }

    private void setOldNamespace( String oldNamespace ) {
	this.oldNamespace = oldNamespace;
    }
}
