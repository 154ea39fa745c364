/*
 * Lets the user pick a TM1 server connection from a combo box and edit its namespace, user name
 * and password in a dialog, with the selected server's credentials as the property value.
 * addServers brings the combo box in line with a JSON server list, keeping entries whose names
 * still appear, dropping the rest and adding new names. getControlValue turns the selected server
 * into a credential Structure, and setControlValue reads one back, copying its attributes onto the
 * listed server of the same name. Selecting a server or confirming the dialog tells the context
 * that the value changed. initControl must run before any other method, since it creates the combo
 * box and the dialog.
 */
package com.obvezo.tm1data.ui.control;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.AdvancedPropertyControl;
import com.obvezo.tm1data.common.StructureHelper;
import com.obvezo.tm1data.common.TM1Server;
import com.obvezo.tm1data.ui.common.DefaultPropertyControl;
import com.obvezo.tm1data.ui.common.HelpListener;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.tm1data.ui.dialog.OptionDialog;
import com.obvezo.tm1data.ui.panel.TM1ConnectionPanel;
import com.obvezo.tm1data.ui.peer.TM1ExportUserInterfacePeer;
import com.obvezo.tm1data.ui.peer.TM1ImportUserInterfacePeer;
import com.obvezo.tm1data.ui.peer.TM1UserInterfacePeer;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * TM1 Server connection control.
 */
public class ConnectionControl extends DefaultPropertyControl implements
        HelpListener, AdvancedPropertyControl {

    private static final String CONNECTION_TEXT = "connection.text";
    private static final String CONNECTION_EDIT = "connection.edit";
    private static final String CONNECTION_DIALOG = "connection.dialog";
    private static final String KEY_SERVERS = "servers";
    private static final String KEY_NAME = "name";
    private JComboBox tm1Connections;
    private AbstractButton editButton;
    private OptionDialog dialog;
    private String dialogTitle;
    private TM1ConnectionPanel tm1ConnectionPanel;
    private PropertyControlContext context;
    private SwingResourceProvider provider;
    /**
     * Running list of every server this control knows of, merged with the combo box model in
     * addServers so both hold the same entries.
     */
    private List<TM1Server> servers = new ArrayList<TM1Server>();
    private String propertyName;
    private TM1UserInterfacePeer tm1UserInterfacePeer;
    /**
     * Last JSON passed to addServers, handed to the connection panel with each server so the panel
     * can read the server data from it.
     */
    private JSONObject jsonServers;

    /**
     * Initializes the connection control and its edit dialog.
     */
    @Override
    public void initControl(String name, Properties properties,
            PropertyControlContext controlContext) {
        propertyName = name;
        this.context = controlContext;
        this.provider = controlContext.getExtensionObjectUI()
                .getSwingResourceProvider();
        // Loaded here as the dialog's initial title; the edit action reloads it before each use.
        dialogTitle = provider.getString(CONNECTION_DIALOG);
        tm1Connections = UIUtilities.createComBox(this.provider,
                CONNECTION_TEXT);
        tm1ConnectionPanel = new TM1ConnectionPanel("",
                context.getExtensionObjectUI());

        dialog = UIUtilities.createOptionDialog(null, tm1ConnectionPanel,
                this.provider, CONNECTION_DIALOG);

        // The dialog's help button calls back into invokeHelp on this control.
        dialog.setHelpListener(this);

        editButton = UIUtilities.createButton(this.provider, CONNECTION_EDIT);
        editButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                TM1Server selectedServer = (TM1Server) tm1Connections.getSelectedItem();
                // With no server listed there is nothing to edit.
                if (selectedServer == null) {
                    return;
                }
                tm1ConnectionPanel.setServer(selectedServer, jsonServers);
                // The template is reloaded each time because the previous line overwrote
                // dialogTitle with an already filled-in title, which no longer holds the "{0}"
                // placeholder.
                dialogTitle = provider.getString(CONNECTION_DIALOG);
                dialogTitle = dialogTitle.replace("{0}", selectedServer.getServeName());
                dialog.setTitle(dialogTitle);
                dialog.setVisible(true);
                // The new credentials are copied onto the listed TM1Server object only when the
                // dialog reports OK, so a cancelled edit leaves the server unchanged.
                if (dialog.isOK()) {
                    selectedServer.setAllAttributes(
                            tm1ConnectionPanel.getNamespace(),
                            tm1ConnectionPanel.getUserName(),
                            tm1ConnectionPanel.getPassword());
                    context.notifyControlValueChanged(propertyName);
                }
            }
        });

        tm1Connections.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires one DESELECTED event for the old item and one SELECTED
                // event for the new one, so filtering on SELECTED loads the panel and notifies the
                // context once per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    TM1Server server = (TM1Server) tm1Connections
                            .getSelectedItem();
                    tm1ConnectionPanel.setServer(server, jsonServers);
                    context.notifyControlValueChanged(propertyName);
                }
            }

        });
        addComponents();
    }

    /**
     * Releases the connection combo box.
     */
    @Override
    public void disposeControl() {
        tm1Connections = null;
    }

    /**
     * Returns the property value of the control.
     * 
     */
    @Override
    public Object getControlValue() {
        // With nothing selected the property value is null rather than an empty credential.
        TM1Server server = (TM1Server) tm1Connections.getSelectedItem();
        if (server != null) {
            return StructureHelper.createCredential(
                    server.getServeName(), server.getNamespace(),
                    server.getUserName(), server.getPassword());
        } 
        return null;
    }

    /**
     * Sets the control property value.
     * 
     */
    @Override
    public void setControlValue(Object value) {
        // The value must be a Structure carrying a "server_name" attribute; its other credential
        // attributes are copied onto the server in the next steps.
        Structure credential = (Structure) value;
        String serverName = StructureHelper.getStringAttribute(credential,
                "server_name");
        TM1Server server = new TM1Server(serverName);
        server.setAllAttributes(credential);
        // A listed server of the same name takes the saved credentials and is selected.
        for (int i = 0; i < tm1Connections.getItemCount(); i++) {
            TM1Server listed = (TM1Server) tm1Connections.getItemAt(i);
            if (listed.getServeName().equals(serverName)) {
                listed.setAllAttributes(credential);
                server = listed;
            }
        }
        // An empty combo box gets the restored server as its only entry, so a saved value can
        // still be shown before addServers has supplied a list.
        if (tm1Connections.getItemCount() == 0) {
            tm1Connections.addItem(server);
        }
        tm1Connections.setSelectedItem(server);
    }

    /**
     * Adds new servers to connection control.
     * Removes servers that are no longer listed.
     * @param servs
     */
    public void addServers(JSONObject servs) {
        // Kept so that later selections and edits pass the same JSON to the connection panel.
        this.jsonServers = servs;
        // Get currently configured servers
        for (int i = 0; i < tm1Connections.getModel().getSize(); i++) {
            Object svrInModel = tm1Connections.getModel().getElementAt(i);
            if (svrInModel instanceof TM1Server) {
                TM1Server tm1SvrInModel = (TM1Server) svrInModel;
                if (!servers.contains(tm1SvrInModel)) {
                    servers.add(tm1SvrInModel);
                }
            }
        }
        // If the "servers" key is absent, nothing is removed or added.
        JSONArray serverArray = (JSONArray) servs.get(KEY_SERVERS);
        if (serverArray != null) {
            // Get currently available servers
            List<String> availableServers = new ArrayList<String>();
            for (int i = 0; i < serverArray.size(); i++) {
                JSONObject server = (JSONObject) serverArray.get(i);
                String serverName = (String) server.get(KEY_NAME);
                availableServers.add(serverName);
            }
            // Categorize the servers
            List<TM1Server> removeableServers = new ArrayList<TM1Server>();
            for (TM1Server server : servers) {
                if (availableServers.contains(server.getServeName())) {
                    // What is left in availableServers after this loop are the names with no known
                    // server, which the later loop adds as new entries.
                    availableServers.remove(server.getServeName());
                } else {
                    removeableServers.add(server);
                }
            }
            // Remove obsolete servers
            for (TM1Server server : removeableServers) {
                servers.remove(server);
                tm1Connections.removeItem(server);
            }
            // Add new servers
            for (String serverName : availableServers) {
                TM1Server newServer = new TM1Server(serverName);
                servers.add(newServer);
                tm1Connections.addItem(newServer);
            }
            tm1Connections.updateUI();
        }
    }
    
    /**
     * Selects the server that is selected in the given connection control.
     * @param connectionCtrl 
     */
    public void setSelectedServer(ConnectionControl connectionCtrl) {
        // Reads the other control's credential attribute by attribute and builds a TM1Server from
        // the four values; whether it matches a listed server is decided by TM1Server's contains
        // check.
        String srvName = StructureHelper.getStringAttribute((Structure) connectionCtrl.getControlValue(), "server_name");
        String namespace = StructureHelper.getStringAttribute((Structure) connectionCtrl.getControlValue(), "namespace");
        String userName = StructureHelper.getStringAttribute((Structure) connectionCtrl.getControlValue(), "user_name");
        String password = StructureHelper.getStringAttribute((Structure) connectionCtrl.getControlValue(), "password");
        TM1Server server = new TM1Server(srvName, namespace, userName, password);
        if (servers.contains(server)) {
                tm1Connections.setSelectedItem(server);
        }
    }

    private void addComponents() {
        int row = 0;

        // The combo box in column 0 gets 1.0 in the first double slot and a 5-pixel right inset;
        // the edit button in column 1 gets 0.0 and no inset.
        addComponent(tm1Connections, row, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START,
                new Insets(0, 0, 0, 5));

        addComponent(editButton, row, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START,
                new Insets(0, 0, 0, 0));
    }

    /**
     * Opens the help topic matching the current peer.
     */
    @Override
    public void invokeHelp() {
        // The help topic depends on the type of peer set through setTM1UserInterfacePeer; with no
        // peer, or a peer of any other type, nothing is opened.
        if (tm1UserInterfacePeer instanceof TM1ImportUserInterfacePeer) {
            getTM1UserInterfacePeer().doHelp(
                    "[nativeHelp]tm1_source_general");
        }
        else if (tm1UserInterfacePeer instanceof TM1ExportUserInterfacePeer) {
            getTM1UserInterfacePeer().doHelp(
                    "[nativeHelp]tm1_export_general");
        }
    }

    public void setTM1UserInterfacePeer(TM1UserInterfacePeer peer) {
        tm1UserInterfacePeer = peer;
    }

    private TM1UserInterfacePeer getTM1UserInterfacePeer() {
        return tm1UserInterfacePeer;
    }

    /**
     * Returns the labeled component of UI panel
     * 
     */
    @Override
    public JComponent getLabeledComponent() {
        return tm1Connections;
    }

}
