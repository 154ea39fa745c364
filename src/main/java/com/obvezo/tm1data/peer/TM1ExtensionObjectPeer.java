package com.obvezo.tm1data.peer;

import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.spi.CredentialsVerificationProvider;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.tm1data.common.StructureHelper;
import com.obvezo.tm1data.interaction.InteractionListener;
import com.obvezo.tm1data.interaction.TM1Interactor;

import java.util.Map;

/**
 * Base peer whose getPeerId() prefixes every property name it reads, so one subclass's properties
 * never collide with another's.
 */
public abstract class TM1ExtensionObjectPeer implements ExtensionObjectPeer, CredentialsVerificationProvider {
	protected static final String PM_HOST = "pm_host";
    protected static final String CONNECTION = "connection";
    protected ExtensionObject extensionObject;
    private TM1Interactor interactor ; 
    public abstract String getPeerId();
    /**
     * In the importer subclass, getPeerConst("connection") gives "tm1Importer.connection".
     */
    protected String getPeerConst(String param) { return getPeerId() + "." + param; }
    public void disposeExtensionObject() {
        // Requires initExtensionObject to have run, since the interactor is created only there or
        // in initInteractor.
        interactor.dispose();
    }
    public void initExtensionObject(ExtensionObject ext, Properties properties,
            ExtensionObjectContext extContext) {
        extensionObject = ext;
        interactor = new TM1Interactor((Feature) extensionObject);
    }
    public void onExtensionObjectEvent(ExtensionObjectEvent extObjectEvent) {}
    public TM1Interactor getInteractor(){ return interactor; }
    public TM1Interactor initInteractor(InteractionListener listener) {
    	// Disposes and replaces the interactor from initExtensionObject, so later getInteractor()
    	// calls, including the login in verifyCredentials, use this one with its listener. The
    	// dispose also clears the connection status and cache.
    	interactor.dispose();
    	interactor = new TM1Interactor((Feature) extensionObject);
    	interactor.addRequestListener(listener);
    	return interactor;
    }
    //CredentialsVerificationProvider methods.... 
    public boolean verifyCredentials(String id, Map<String,Object> promptValues) {
        // Prompt keys look like "tm1Importer.connection:server_name": the connection property
        // name, a colon, then the attribute.
        String pmHostPropertyName = getPeerId() + "." + PM_HOST;
        String connectPropertyName = getPeerId() + "." + CONNECTION;
        Structure connectionProperty = (Structure) extensionObject.getProperty(connectPropertyName);
        // Process the input credentials, first check server name has been changed or not
        String serverName = (String) promptValues.get(connectPropertyName + ":" + "server_name");
        // Server name must be present, non-empty and equal to the stored connection's; otherwise
        // false is returned without any login attempt.
        if (serverName==null || serverName.length() == 0 || !serverName.equals(StructureHelper.getStringAttribute(connectionProperty, "server_name")))
            // ServerName has been changed 
            return false;  //connection not ok, user try to login new server name.
        String namespace = (String) promptValues.get(connectPropertyName + ":" + "namespace");
        // Unlike server and user, an empty namespace is accepted as long as it matches the stored
        // one.
        if (namespace==null || !namespace.equals(StructureHelper.getStringAttribute(connectionProperty, "namespace")))
            // namespace has been changed
             return false;  //connection not ok, user try to login new namespace.
        String userName = (String) promptValues.get(connectPropertyName + ":" + "user_name");
        if (userName==null || userName.length()==0 || !userName.equals(StructureHelper.getStringAttribute(connectionProperty, "user_name")))
             // user name has been changed
             return false;  //connection not ok, user try to login new user.
        String password = (String) promptValues.get(connectPropertyName + ":" + "password");
        // A missing password is sent as an empty string rather than null.
        password = (password == null) ? "" : password;
        DefaultProperties props = new DefaultProperties();
        // The host comes from the stored properties, not from the prompt values.
        props.addProperty(pmHostPropertyName, extensionObject.getProperty(pmHostPropertyName));
        Structure credential = StructureHelper.createCredential(serverName, namespace, userName, password);
        props.addProperty(connectPropertyName, credential);
        return getInteractor().login(props);
    }
}
