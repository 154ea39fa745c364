/*
 * Base Swing peer for a TM1 data extension that turns dialog actions into calls on a shared
 * interactor and feeds the results back into the dialog. initSwingUI wires the peer to the Swing
 * UI, its extension object and the interactor's request listeners, and disposeSwingUI removes
 * those listeners. Connect, login and refresh run on a background thread, moving through listing
 * servers, logging in and listing cube views, and each step hands its result to the event thread
 * with invokeLater. The interactor reports progress through onInteractionEvent, which drives a
 * processing indicator and warning dialogs. Subclasses supply the peer ID, further event handling
 * and the cube view and dimension tree displays.
 */
package com.obvezo.tm1data.ui.peer;

import com.ibm.json.java.JSONObject;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.tm1data.interaction.InteractionEvent;
import com.obvezo.tm1data.interaction.InteractionListener;
import com.obvezo.tm1data.peer.TM1ExtensionObjectPeer;
import com.obvezo.tm1data.ui.common.DefaultPropertyControl;
import com.obvezo.tm1data.ui.common.UIUtilities;
import com.obvezo.tm1data.ui.control.ConnectionControl;
import com.obvezo.ui.swing.FrameworkSwingSupportImpl;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * UserInterfacePeer Implementation
 */
public abstract class TM1UserInterfacePeer implements ExtensionObjectSwingUIPeer, InteractionListener, PropertySetListener {
	private static final String CONNECTION = "connection"; 
	protected static final String REFRESH_ACTION = "refresh";
	private static final String PREVIEW_ACTION = "preview";
	private static final String PREVIEW_TABLE = "previewTable";
	private static final String HELP_ACTION = "help";
	private static final String CONNECT_ACTION = "connect";
	/**
	 * JVM-wide system property that, outside the modeler, holds the host URL of the last
	 * successful connect so a later dialog can prefill it.
	 */
	private static final String PM_SYSTEM_PROPERTY = "tm1.pm_system_url";
	/**
	 * Same key as CONNECTION, so the connection control and the connection property share one
	 * prefixed name.
	 */
	private static final String CONNECTION_CONTROL = CONNECTION;
	
	protected static final String CUBEVEWTREE = "retrieved_cube_view_tree";
	protected static final String DIMENSIONTREE = "dimension_tree";
	protected static final String DIMENSION_OVER_WARNING_TITLE = "retrieved_cube_view_tree";
	protected static final String DIMENSION_OVER_WARNING_MSG = "dimension_over_message";
	
	private static final String REQUEST_ERROR_TITLE = "request_error_title";
	public static final String PROGRESS_CONNECT = "progressBar.connect";
	public static final String PROGRESS_LOGIN = "progressBar.login";
	public static final String PROGRESS_LIST_CUBE_VIEWS = "progressBar.lsitCubeViews";
	public static final String PROGRESS_LIST_VIEW_DIMS = "progressBar.lsitViewDimensions";
	public static final String PROGRESS_LIST_CUBE_DIMS = "progressBar.listCubeDimensions";
	public static final String PROGRESS_LIST_CUBE_DIM_ELEMS = "progressBar.listCubeDimensionElements";
	public static final String EMPTY_URL = "empty_url";
	protected static final String PM_HOST = "pm_host";
	public static final String APP_MODELER = "modeler";

	/**
	 * Prefix for every key built by getPeerConst, taken from the subclass's getPeerID when the
	 * object is constructed.
	 */
	private String peerID = getPeerID();
	protected ExtensionObjectSwingUI swingUI;
	private ExtensionObjectSwingUIContext uiContext;
	private TM1ExtensionObjectPeer extensionObjectPeer;

	public abstract String getPeerID();
	public TM1ExtensionObjectPeer getTM1ExtensionObjectPeer(){
		return extensionObjectPeer;
	}
	
	public ExtensionObjectSwingUI getExtensionObjectSwingUI(){
		return swingUI;
	}
	
	public SwingResourceProvider getSwingResourceProvider(){
		return this.swingUI.getSwingResourceProvider();
	}
	
	
	/**
	 * The connection control's component is used to find the window that parents the progress
	 * indicator and the warning dialogs, so that control must exist.
	 */
	protected Container getTopLevelAncestor() {
		return this.getExtensionObjectSwingUI().getPropertyControl(getPeerConst(CONNECTION)).getUIComponent().getTopLevelAncestor();
	}

	/**
	 * Keys are namespaced by peer, e.g. a peer ID of abc turns pm_host into abc.pm_host.
	 */
	public String getPeerConst(String param){
		return peerID + "." + param;
	}
	
	/**
	 * The fields must be set before init(), which reads swingUI, and both listeners are registered
	 * before any action can reach the interactor.
	 */
	public void initSwingUI(ExtensionObjectSwingUI extensionSwingUI,
			Properties props, ExtensionObjectSwingUIContext swingUIContext) {
		
		this.swingUI = extensionSwingUI;
		this.uiContext = swingUIContext;
		this.extensionObjectPeer =  (TM1ExtensionObjectPeer) extensionSwingUI.getExtensionObject().getExtensionObjectPeer();
		this.extensionObjectPeer.getInteractor().addRequestListener(this);
		((FeatureImpl)swingUI.getExtensionObject()).addPropertySetListener(this);
		this.init();
		// Outside the modeler, a URL remembered from an earlier successful connect fills pm_host;
		// an empty or unset property leaves the current value alone.
		if (! isModeler()){
			try {
				String pmSystem = System.getProperty(PM_SYSTEM_PROPERTY, "");
				if (pmSystem.length() > 0 ){
					swingUI.getExtensionObject().setProperty(getPeerConst(PM_HOST), pmSystem);
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	protected void init() {	
		// The control must be a ConnectionControl; it gets a back reference so it can call this
		// peer.
		ConnectionControl connectionCtrl = (ConnectionControl) this.swingUI.getPropertyControl(getPeerConst(CONNECTION_CONTROL));		
		connectionCtrl.setTM1UserInterfacePeer(this);
	}
	
	public void propertySetChanged(PropertySetEvent event) {
	}
	
	/**
	 * Undoes both registrations made in initSwingUI.
	 */
	public void disposeSwingUI() {
		this.extensionObjectPeer.getInteractor().removeRequestListener(this);
		((FeatureImpl)swingUI.getExtensionObject()).removePropertySetListener(this);
	}

	// Reconnect and log in again to update control properties.
	protected boolean handleRefresh() {	

		// Connecting with refresh set builds the interactor again before listing servers; a
		// failure here returns at once, so no login is tried when no servers come back.
		if (!handleConnect(true)) {
			return false;
		}

		if (!handleLogin()) {
			return false;
		}

		return true;
	}
	
	// helper function, sub class handle other action.
	public void handleOtherAction(String actionName, String parameter,
			Properties properties) {
		// The base class handles only refresh, on a background thread; other names are ignored
		// unless a subclass overrides this method.
		if (actionName.equals(REFRESH_ACTION)) {
			handleThreadAction(REFRESH_ACTION);			
		}
	}
	
	public void handleAction(String actionName, String parameter,
			Properties properties) {
		if (actionName.equals(PREVIEW_ACTION)) {
			handlePreview();
		}
		else if (actionName.equals(HELP_ACTION)) {
			handleHelp();
		}
		else if (actionName.equals(CONNECT_ACTION)) {
			handleThreadAction(CONNECT_ACTION);	
		}else {
			handleOtherAction(actionName, parameter, properties);
		}
	}

	public void onSwingUIEvent(SwingUIEvent event) {
		SwingUIEvent.EventType type = event.getEventType();
		// A value change on the connection control starts a login on a background thread, using
		// the prefixed key that handleThreadAction maps to handleLogin; every event, that one
		// included, then goes to handleOtherSwingEvent.
		String propertyName = (String)event.getEventData();
		if ((type == SwingUIEvent.EventType.controlValueChanged) &&
			(propertyName.equals(getPeerConst(CONNECTION)))) {
			handleThreadAction(getPeerConst(CONNECTION));
		}
		this.handleOtherSwingEvent(event);
	}
	
	// helper function, sub class further handle the event.
	public abstract void handleOtherSwingEvent(SwingUIEvent event);
	
	protected abstract void updateCubeViews(JSONObject cubeViews);
	
	protected abstract void updateDimensionTree(JSONObject cubeView);
	
	protected DefaultPropertyControl getTM1PropertyControl(String propertyName){	
		return (DefaultPropertyControl) this.swingUI.getPropertyControl(propertyName);
	}
	
	private FrameworkSwingSupportImpl getFrameworkSupport(){
		return (FrameworkSwingSupportImpl)this.uiContext.getUISession().getFrameworkUISupport();
	}
	
	/**
	 * True only when the session's application has the internal name modeler; this decides system
	 * property use and the modeler help fallback.
	 */
	protected boolean isModeler(){
		Application app= this.uiContext.getUISession().getApplication();
		return app.getInternalName().equals(APP_MODELER);
	}
	private void handlePreview() {
		UICallbackRequest request = this.swingUI.newUICallbackRequest(
				PREVIEW_TABLE, null);
		// A null response means no application handler took the preview; it is only logged to
		// standard error.
		Object response = this.swingUI.invokeUICallback(request);
		if (response == null) {
			System.err.println("Action " + request.getActionName() +
					" not handled by the Application");
		}
	}
	
	private void handleHelp() {
		// The framework gets the first chance to show help; the tab-based help is used only when
		// it declines and the application is the modeler.
		if (!this.getFrameworkSupport().helpRequested(this.swingUI)) {
			if (isModeler()) {
				handleModelerHelp();
			}
		}
	}
	
	/**
	 * The help link is resolved against this extension's ID.
	 */
	public void doHelp(String helpLink){
		String id = this.swingUI.getExtensionObject().getExtensionID();
		this.getFrameworkSupport().doHelp(id, helpLink);
	}
	
	private void handleModelerHelp() {
		String helpLink = "";				
		JTabbedPane tabbedPane = this.swingUI.getJTabbedPane();	
		
		// sub node tab panel should not be null
		String helpTabId = "";
		Component selectedTab = tabbedPane.getSelectedComponent();
				
		// The selected tab's class name picks a help topic, e.g. a TypePanel gives the link
		// [nativeHelp]shared_type; any other tab leaves the ID empty and no help is shown.
		if (selectedTab.getClass().getName().equals(
				"com.spss.clementine.ui.panel.FilterPanel"))
			helpTabId = "shared_filter";
		else if (selectedTab.getClass().getName().equals(
				"com.spss.clementine.ui.panel.TypePanel"))
			helpTabId = "shared_type";
		else if (selectedTab.getClass().getName().equals(
				"com.spss.clementine.ui.panel.PublishPanel"))
			helpTabId = "solutionpublisher/exportnode_publishtab";
		
		if (!helpTabId.equals("")){
			helpLink = "[nativeHelp]" + helpTabId;
			this.doHelp(helpLink);

		}		
	}
	
	/**
	 * Network calls run on a new thread so the Swing event thread is not blocked. Results reach
	 * the UI only through invokeLater. If pm_host is null or empty, Connect shows the empty-URL
	 * warning and any other action does nothing; an unrecognised action does nothing.
	 */
	protected void handleThreadAction(final String action) {
	    Thread myThread = new Thread() { 
	        @Override
	        public void run() { 
				// Control values are read on the worker thread, at the moment the action runs.
				Properties prop = swingUI.getControlValues();
				final String url = (String)prop.getProperty(getPeerConst(PM_HOST));
				if (url != null && url.length() != 0) {
					if (action.equals(CONNECT_ACTION)){
						if (handleConnect(false)){
							if (!isModeler()){
								try {					
									// Only a connect that returned servers is remembered; if
									// setting the property throws, a second try sets it to an
									// empty string.
									System.setProperty(PM_SYSTEM_PROPERTY, url);
								} catch (Exception e) {
									System.setProperty(PM_SYSTEM_PROPERTY, "");
								}	
							}
						}			
					}
					else if (action.equals(getPeerConst(CONNECTION))) {	
						handleLogin();
					}
					else if (action.equals(REFRESH_ACTION)) {
						handleRefresh();
					}
				}
				else if (action.equals(CONNECT_ACTION)) {
					// Routed through onInteractionEvent so the empty-URL warning is shown on the
					// event thread.
					onInteractionEvent(new InteractionEvent(action, InteractionEvent.EventType.emptyUrl, null));
				}
	        } 
	    }; 
	
	    myThread.start(); 
	}
	
	/*
	 * action when click connect button
	 * 1. Get Server List from Interactor
	 * 2. Handle servers on UI 
	 */
	protected boolean handleConnect(boolean refresh) {
		JSONObject servers;
		if (refresh){
			// With refresh set, the interactor is rebuilt through initInteractor, which is passed
			// this peer, before servers are listed; otherwise the existing interactor is reused.
			servers = this.extensionObjectPeer.initInteractor(this).listServers(swingUI.getControlValues());
		}
		else{
			servers = this.extensionObjectPeer.getInteractor().listServers(swingUI.getControlValues());
		}					
		
		// A null or empty server list counts as failure and leaves the connection control
		// untouched.
		if (servers== null || servers.isEmpty() ) {
			return false;
		}				
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {				
				// Runs on the event thread, after the worker has returned true; with refresh set,
				// the control also updates its selected server.
				if (servers != null && !servers.isEmpty()){
					ConnectionControl connectionCtrl = (ConnectionControl) swingUI.getPropertyControl(getPeerConst(CONNECTION_CONTROL));	
					connectionCtrl.addServers(servers);
					if (refresh){
						connectionCtrl.setSelectedServer(connectionCtrl);
					}
				}
			}
		});				
		
		return true;
	}
	
	/*
	 * login to TM1, populate cube views on UI.
	 */
	protected boolean handleLogin() {				
		// The Boolean result is unboxed in the check below.
		Boolean bRet = this.extensionObjectPeer.getInteractor().login(swingUI.getControlValues());
		
		// A failed login clears the cube views on the event thread, so updateCubeViews must accept
		// null.
		if (!bRet) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateCubeViews(null);
				}
			});
			return false;
		}
		
		// A successful login goes straight on to list cube views on the same worker thread.
		handleListCubeViews();
		
		return true;
		
	}
	
	/*
	 * 1. update control properties
	 * 2. update cube views on UI
	 */
	protected void handleListCubeViews() {				
		// The cube view tree is also stored as a serialized string in the CUBEVEWTREE property of
		// the extension object; an IOException skips storing, but the display is still updated.
		final JSONObject cubeViews = this.extensionObjectPeer.getInteractor()
				.listCubeViews(swingUI.getControlValues());
		
		try {
			String retrievedCubeViewTree = cubeViews.serialize();
			this.swingUI.getExtensionObject().setProperty(CUBEVEWTREE, retrievedCubeViewTree);		
		} catch (IOException e1) {
			//ignore
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateCubeViews(cubeViews);
			}
		});
	}
	
	/**
	 * Maps interactor request names to progress label keys, e.g. login gives progressBar.login; an
	 * unknown name gives an empty string.
	 */
	public static String getProcessResourceKey(String requestName){
		String resouceKey = "";
		if (requestName.equals("listServers")){
			resouceKey = PROGRESS_CONNECT;
		}
		else if (requestName.equals("login")){
			resouceKey = PROGRESS_LOGIN;
		}
		else if (requestName.equals("listCubeViews")){
			resouceKey = PROGRESS_LIST_CUBE_VIEWS;
		}
		else if (requestName.equals("listViewDimensions")){
			resouceKey = PROGRESS_LIST_VIEW_DIMS;
		}
		else if (requestName.equals("listCubeDimensions")){
			resouceKey = PROGRESS_LIST_CUBE_DIMS;
		}
		else if (requestName.equals("listCubeDimensionElements")){
			resouceKey = PROGRESS_LIST_CUBE_DIM_ELEMS;
		}
			
		return resouceKey;
	}
	
	public void onInteractionEvent(InteractionEvent event) {
		
		switch (event.getType()) {
			// The request name is captured now, and the indicator is shown later on the event
			// thread with the label for that request.
			case begin:
				final String requestName = event.getRequestName();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {	
						UIUtilities.begainProcessing(getTopLevelAncestor(), getSwingResourceProvider(), getProcessResourceKey(requestName));
					}
				});	
				break;
				
			case failed:	
	
				// The indicator is closed first; because invokeLater keeps order, the warning
				// queued below appears only after it has closed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {	
						UIUtilities.endProcessing();
					}
				});
				
				// The title is looked up on the calling thread, and no dialog is shown when the
				// event carries no message.
				final String title = swingUI.getSwingResourceProvider().getLabel(REQUEST_ERROR_TITLE);
				final String message = event.getMessage();				

				if (message != null)
				{
				    Runnable showWarning = new Runnable() { 
				        @Override
				        public void run() { 
							JOptionPane.showOptionDialog(
								getTopLevelAncestor(),
								message,
								title,
									JOptionPane.DEFAULT_OPTION,
										JOptionPane.WARNING_MESSAGE,
									null,
									null,
									null);
				        }
				    }; 
				    
				    SwingUtilities.invokeLater(showWarning); 
				}				
				break;
				
			case end:
				
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {	
						UIUtilities.endProcessing();
					}
				});
				break;
			
			// The empty-URL warning has an empty title, and its text comes from the EMPTY_URL
			// label; no processing indicator is involved.
			case emptyUrl:
			    Runnable showEmptyUrlWarning = new Runnable() { 
			        @Override
			        public void run() { 					
							JOptionPane.showOptionDialog(
								
								getTopLevelAncestor(),
								getSwingResourceProvider().getLabel(EMPTY_URL),
								"",
									JOptionPane.DEFAULT_OPTION,
									JOptionPane.WARNING_MESSAGE,
									null,
									null,
									null);
			        }
			    }; 
			    
			    SwingUtilities.invokeLater(showEmptyUrlWarning); 
			    break;
		}
	}
}
