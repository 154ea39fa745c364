package com.obvezo.tm1data.interaction;

import com.ibm.json.java.JSONObject;
import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.extension.manager.ModuleDescriptor;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.ResourceProvider;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.tm1data.common.ErrorHelper;
import com.obvezo.tm1data.common.StructureHelper;
import com.obvezo.tm1data.common.TM1Server;
import com.obvezo.tm1data.peer.TM1ExtensionObjectPeer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Drives the TM1 connection sequence (list servers, log in, list cube views, list dimensions)
 * through a single lazily created Interactor. It also keeps a three-entry cache of the connection
 * profile, used to tell when an earlier step must be repeated.
 */
public class TM1Interactor implements InteractorListener {
	/**
	 * Poll interval in milliseconds while request waits for an error message. With 50 polls this
	 * caps the wait at 5 seconds.
	 */
	private static final int sleepTime = 100;
	private static final String INTERACTOR_ID = "tm1Interactor";
	public static final String LIST_SERVERS ="listServers";
	public static final String LOGIN ="login";
	public static final String LIST_CUBE_VIEWS ="listCubeViews";
	public static final String LIST_VIEW_DIMENSIONS ="listViewDimensions";
	public static final String LIST_CUBE_DIMENSIONS  = "listCubeDimensions";
	public static final String LIST_CUBE_DIMENSION_ELEMENTS = "listCubeDimensionElements";
	private static final String PM_HOST = "pm_host";
	private static final String CONNECTION = "connection";
	private static final String SELECTED_TREE = "selected_tree";
	private static final String SELECTEDVIEW = "selected_view";
	private static final String SELECTEDCUBE = "selected_cube";
	private static final String SELECTEDDIMENSION = "selected_dimension";
	private static final String PMHost_DEFAULT_URL = "http://<host:port/pmhub/pm>";
	private static final String PROPERTYSET_CACHE = "propertyset_cache";
	private Interactor interactor;
	private Feature feature;
	private volatile String errorMessage;
	private ResourceProvider moduleResourceProvider;
	private List<InteractionListener> interactionListeners;
	// How far the application has progressed in connecting to the TM1 server
	private static int connectionStatus = ConnectionStatus.unconnected;
	private PropertySetCache propSetCache;
	private boolean showUIMsg = true;

	/**
	 * Steps in ascending order, each one further along than the last. needLogin and
	 * checkConnectionProfileChanged depend on this numeric order.
	 */
	public static class ConnectionStatus
	{
		public static int unconnected =0;
		public static int listServered = 1;
		public static int logined = 2;
		public static int listCubeViewsed = 3;
		public static int listCubeDimensioned = 4;
		public static int listViewDimensioned = 5;
	}
	/**
	 * Constructor
	 *
	 * @param f Feature 
	 */
	public TM1Interactor(Feature f)
	{
		feature = f;
		interactionListeners = new ArrayList<InteractionListener>();
	}
	
	/**
	 * add request listener
	 * 
	 * @param listener input listener
	 */
	public void addRequestListener(InteractionListener listener) 
	{
		interactionListeners.add(listener);
	}
	
	/**
	 * remove request listener
	 * 
	 * @param listener input listener
	 */
	public void removeRequestListener(InteractionListener listener) 
	{
		interactionListeners.remove(listener);
	}
	
	/**
	 * get value by key from properties instance
	 * 
	 * @param key input key
	 * @return value of property instance
	 */
	private Object get(String key,Properties properties)
	{
		// Keys are namespaced by the peer id as "<peerId>.<key>". For example, a peer "tm1" with
		// key "pm_host" reads "tm1.pm_host".
		TM1ExtensionObjectPeer extObjPeer = (TM1ExtensionObjectPeer)feature.getExtensionObjectPeer();
		String featureName = extObjPeer.getPeerId();
		return properties.getProperty(featureName + "." + key); //$NON-NLS-1$
	}
	
	/**
	 * Retrieve servers
	 * 
	 * @return JSON object
	 */
	public JSONObject listServers(Properties properties)
	{
		String pmHost = (String)get(PM_HOST,properties);
		// Returns an empty object rather than null when the host is unusable, so callers can treat
		// both cases alike.
		if(!validPmHost(properties)) return new JSONObject();
		DefaultProperties props = new DefaultProperties();
		props.addProperty(PM_HOST, pmHost);
		String response = request(LIST_SERVERS, props, "");
		try
		{
			JSONObject jservers = JSONObject.parse(response);
			// The status advances only when the reply parses. A parse failure leaves it where it
			// was.
			connectionStatus = ConnectionStatus.listServered;
			return jservers;
		}
		catch(IOException e)
		{
			return new JSONObject();
		}
	}
	
	
	/**
	 * Login
	 * 
	 * @param  properties input connection properties
	 * @return true if login successfully
	 */
	public boolean login(Properties properties)
	{
		String pmHost = (String)get(PM_HOST,properties);
		if(!validPmHost(properties)) return false;
		Structure connection = (Structure)get(CONNECTION,properties);
		String userName = StructureHelper.getStringAttribute(connection, "user_name");
		if(userName == null || userName.length()==0) return false;
		DefaultProperties props = new DefaultProperties();
		props.addProperty(PM_HOST, pmHost);
		props.addProperty(CONNECTION, connection);
		String response = request(LOGIN, props, "");
		// Only the exact reply "success" counts as a login. Anything else, including the empty
		// failure result from request, returns false and leaves the status unchanged.
		if(response.equals("success"))
		{
			connectionStatus = ConnectionStatus.logined;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Get the cache instance
	 * 
	 * @return the property set cache
	 */
	public PropertySetCache getCacheInstance()
	{
		// Returns the held cache when propSetCache is set, otherwise a fresh empty cache. The
		// fresh one is not stored in propSetCache, so its values persist only through
		// savePropertySetCache.
		if(propSetCache != null) return propSetCache;
		return new PropertySetCache();
	}
	
	/**
	 * Load property set cache
	 *
	 */
	public Object loadPropertySetCache()
	{
		return feature.getProperties().getProperty(PROPERTYSET_CACHE);
	}
	
	/**
	 * save property set cache
	 *
	 * @param newProps property values
	 */
	public void savePropertySetCache(Properties newProps)
	{
		// Only a complete profile (host, connection and selected view) is cached, so
		// initWithPropertySet always finds all three values here.
		if(validConnectionProfile(newProps))
		{
			PropertySetCache cache =  getCacheInstance();
		    cache.initWithPropertySet(newProps);
		    savePropertySetCache(cache);
		}
	}
	
	public void savePropertySetCache(PropertySetCache cache)
	{
		feature.setProperty(PROPERTYSET_CACHE,cache.getPropertyValue());
	}
	
	/**
	 * Clear property set cache
	 *
	 */
	private void clearPropertySetCache()
	{
		feature.setProperty(PROPERTYSET_CACHE,getCacheInstance().emptyCache());
	}
	
	/**
	 * check if all properties valid for connection
	 * 
	 * @return true if all properties valid
	 */
	public boolean validConnectionProfile(Properties properties)
	{
		return validPmHost(properties) && validConnection(properties) && validSelectedView(properties);
	}
	
	/**
	 * check if PM_HOST valid
	 * 
	 * @return true if PM_HOST valid
	 */
	private boolean validPmHost(Properties properties)
	{
		Object obj = get(PM_HOST,properties);
		if(obj == null) return false;
		String pmHost = (String)obj;
		// Rejects null, empty, and the unedited placeholder URL.
		return !(pmHost.length()==0 || pmHost.equals(PMHost_DEFAULT_URL));
	}
	
	/**
	 * check if SelectedView valid
	 * 
	 * @param  properties input properties
	 * @return true if  SelectedView valid
	 */
	private boolean validSelectedView(Properties properties)
	{
		Object obj = get(SELECTEDVIEW,properties);
		if(obj != null)
		{
			Structure selectedView = (Structure)obj;
			String cubeName = StructureHelper.getStringAttribute(selectedView,"cube_name");
			String viewName = StructureHelper.getStringAttribute(selectedView,"view_name");
			return !(cubeName == null || cubeName.length()==0 || viewName == null || viewName.length()==0);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * check if Connection valid
	 * 
	 * @return true if  Connection valid
	 */
	private boolean validConnection(Properties properties)
	{
		Object obj = get(CONNECTION,properties);
		if(obj != null)
		{
			Structure connection = (Structure)obj;
			return TM1Server.validConnection(connection);
		}
		return false;
	}
	
	/**
	 * compare the cache value with the new connection profile values
	 * and step the connection status back for each changed value
	 * 
	 * @param newProps input properties
	 * @return true if the new connection profile values differ from the cache
	 */
	private boolean checkConnectionProfileChanged(Properties newProps,PropertySetCache propCache)
	{
		
	    // Each changed value lowers the status to the step before the one it invalidates, and
	    // never raises it. A new host drops to unconnected, a new connection to listServered, and
	    // a new view to logined.
	    boolean isChanged = false;
	    if(propCache.cacheValueChanged(PM_HOST,newProps))
	    {
	    	if(connectionStatus > ConnectionStatus.unconnected) connectionStatus =ConnectionStatus.unconnected;
	    	isChanged=true;
	    }
	    if(propCache.cacheValueChanged(CONNECTION,newProps))
	    {
	    	if(connectionStatus > ConnectionStatus.listServered) connectionStatus =ConnectionStatus.listServered; 
	    	isChanged=true;
	    }
	    if(propCache.cacheValueChanged(SELECTEDVIEW,newProps))
	    {
	    	if(connectionStatus > ConnectionStatus.logined) connectionStatus =ConnectionStatus.logined; 
	    	isChanged=true;
	    }
	    return isChanged;
	}
	
	/**
	 * check if it is necessary to login
	 * 
	 * @return true if  need login
	 */
	public boolean needLogin()
	{
		// Any status from logined upward counts as logged in.
		if(connectionStatus < ConnectionStatus.logined)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * check if a feature property is empty
	 * 
	 * @return true if the property is not assigned or blank
	 */
	public boolean propertyValueEmpty(String propName)
	{
		 Object value = feature.getProperty(propName);
		 // A value of only whitespace counts as empty. The property is expected to hold a String.
		 return (value == null || ((String)value).trim().length()==0);
	}
	
	/**
	 * check if view dimensions need refresh by connection profile
	 * 
	 * @param newProps connection profile
	 * @return True if view dimensions need refresh
	 */
	public boolean needRequestViewDimensions(Properties newProps)
    {
	    // Called before the || so the profile check always runs. Its side effects (saving the
	    // cache, stepping the status back) must happen even when the tree is empty.
	    boolean isChanged = hasConnectionProfileChanged(newProps);
		return (isChanged || propertyValueEmpty(SELECTED_TREE));
    }

	/**
	 * Check if profile changes
	 * 
	 * @param newProps new properties
	 * @return true if profile changed
	 */
	private boolean hasConnectionProfileChanged(Properties newProps)
    {
	    Object cacheVal = loadPropertySetCache();
		// With nothing stored yet, the profile counts as unchanged and no cache is written.
		if(cacheVal != null)
		{
			List<String> cacheList = (List<String>)cacheVal;
			PropertySetCache propCache = getCacheInstance();
			// A stored list whose length is not the cache size is overwritten with the new values.
			// The profile is then reported as unchanged.
			if(cacheList.size() == propCache.getCacheSize())
			{
				// re-init the cache by property values
				propCache.init(cacheList);
				boolean isChanged = checkConnectionProfileChanged(newProps,propCache);
			    if(isChanged)
			    {// if connection profile values changed, update the cache
				    savePropertySetCache(propCache);
			    }
			    return isChanged;
			}
			else
			{// if cache size changed, overwrite the cache with the current values
				propCache.initWithPropertySet(newProps);
				savePropertySetCache(propCache);
				return false;
			}
		}
		else
		{
    		return false;
		}
    }
	
	/**
	 * Retrieve cube views
	 * 
	 * @return JSON object
	 */
	public JSONObject listCubeViews(Properties properties)
	{
		String pmHost = (String)get(PM_HOST,properties);
		if(!validPmHost(properties)) return new JSONObject();
		Structure connection = (Structure)get(CONNECTION, properties);
		DefaultProperties props = new DefaultProperties();
		props.addProperty(PM_HOST, pmHost);
		props.addProperty(CONNECTION, connection);
		String response = request(LIST_CUBE_VIEWS, props, "");
		try
		{
			JSONObject cubeViews = JSONObject.parse(response);
			connectionStatus = ConnectionStatus.listCubeViewsed;
			return cubeViews;
		}
		catch(IOException e)
		{
			return new JSONObject();
		}
	}
	
	/**
	 * Retrieve dimensions for selected cube
	 * 
	 * @return JSON object
	 */
	public JSONObject listCubeDimensions(Properties properties)
	{
		return listDimAndElem(properties,LIST_CUBE_DIMENSIONS, "");
	}
	
	/**
	 * Retrieve dimension elements for selected dimension
	 * 
	 * @return JSON object
	 */
	public JSONObject listDimensionElements(Properties properties,String dimName)
	{
		return listDimAndElem(properties,LIST_CUBE_DIMENSION_ELEMENTS, dimName);
	}
	
	/**
	 * Retrieve dimensions or dimension elemenets base on submitted properties
	 * 
	 * @param properties input properties
	 * @param method list method
	 * @param dimName dimension name
	 * @return return JSON object
	 */
	private JSONObject listDimAndElem(Properties properties,String method,String dimName)
	{
		String pmHost = (String)get(PM_HOST,properties);
		if(!validPmHost(properties)) return new JSONObject();
		// Does not change connectionStatus. dimName is sent twice: as the request payload and
		// inside the selected-dimension structure. For listCubeDimensions it is "".
		Structure connection = (Structure)get(CONNECTION, properties);
		String selectedCube = (String)get(SELECTEDCUBE, properties);
		Structure selectedDimension = StructureHelper.createCubeDimension(selectedCube, dimName);
		DefaultProperties props = new DefaultProperties();
		props.addProperty(PM_HOST, pmHost);
		props.addProperty(CONNECTION, connection);
		props.addProperty(SELECTEDDIMENSION, selectedDimension);
		String response = request(method, props, dimName);
		try
		{
			return JSONObject.parse(response);
		}
		catch(IOException e)
		{
			return new JSONObject();
		}
	}
	
	/**
	 * Retrieve dimensions for selected view of selected cube
	 * 
	 * @return JSON object
	 */
	public JSONObject listViewDimensions(Properties properties)
	{
		String pmHost = (String)get(PM_HOST,properties);
		if(!validPmHost(properties)) return new JSONObject();
		// This overload advances connectionStatus to listViewDimensioned on success.
		if(!validConnection(properties)) return new JSONObject();
		Structure connection = (Structure)get(CONNECTION, properties);
		if(!validSelectedView(properties)) return new JSONObject();
		Structure selectedView = (Structure)get(SELECTEDVIEW, properties);
		DefaultProperties props = new DefaultProperties();
		props.addProperty(PM_HOST, pmHost);
		props.addProperty(CONNECTION, connection);
		props.addProperty(SELECTEDVIEW, selectedView);
		String response = request(LIST_VIEW_DIMENSIONS, props, "");
		try
		{
			JSONObject viewDimensions = JSONObject.parse(response);
			connectionStatus = ConnectionStatus.listViewDimensioned;
			return viewDimensions;
		}
		catch(IOException e)
		{
			return new JSONObject();
		}
	}
	
	/**
	 * Retrieve dimensions for selected view of selected cube
	 * 
	 * @return JSON object
	 */
	public JSONObject listViewDimensions(Properties properties,Structure selectedView)
	{
		// Unlike the one-argument overload, this leaves connectionStatus unchanged and sends the
		// given selectedView instead of the one in properties.
		String pmHost = (String)get(PM_HOST,properties);
		if(!validPmHost(properties)) return new JSONObject();
		if(!validSelectedView(properties)) return new JSONObject();
		Structure connection = (Structure)get(CONNECTION, properties);
		DefaultProperties props = new DefaultProperties();
		props.addProperty(PM_HOST, pmHost);
		props.addProperty(CONNECTION, connection);
		props.addProperty(SELECTEDVIEW, selectedView);
		String response = request(LIST_VIEW_DIMENSIONS, props, "");
		try
		{
			return JSONObject.parse(response);
		}
		catch(IOException e)
		{
			return new JSONObject();
		}
	}
	
	/**
	 * Clear connection status
	 */
	public void clear()
	{
		// Resets the status and stores an all-empty cache list. It also blanks the tree and turns
		// UI messages back on, so the next session starts from scratch.
		connectionStatus = ConnectionStatus.unconnected;
		clearPropertySetCache();
		feature.setProperty(SELECTED_TREE, "");
		propSetCache = null;
		setShowUIMsg(true);
	}
	
	// invoked when a message is received from the interactor; the message is treated as an error
	public void onInteractorEvent(InteractorEvent event) 
	{
		try
		{
			String replyContent = new String(event.getMessage(), "UTF-8");
			errorMessage = ErrorHelper.getErrorMessage(getModuleResourceProvider(),replyContent);
		}
		catch(Exception e)
		{
			// If decoding fails, the exception text becomes the error, so a waiting request still
			// stops.
			errorMessage = e.getMessage();
		}
	}
	
	/**
	 * Dispose the interactor
	 */
	public void dispose() {
		if (interactor != null) 
		{
			try {
				// Failures while disposing are ignored. The reference is always dropped and
				// clear() always runs.
				interactor.disposeInteractor();
			}
			catch (PaswException e) {
				// ignore
			}
			catch (IOException e) {
				// ignore
			}
			interactor = null;
		}
		clear();
	}
	
	/**
	 * Execute request
	 * 
	 * @return response string
	 */
	private String request(String requestName, Properties properties, String data) 
	{
		fireRequestEvent(requestName,InteractionEvent.EventType.begin,null);
		String result = "";
		try {
			// Reset first so the wait loop below reacts only to a message arriving for this
			// request.
			errorMessage = null;
			if (getInteractor() == null) 
			{
				fireRequestEvent(requestName,InteractionEvent.EventType.failed,errorMessage);
				return result;
			}
            byte[] replyContent = getInteractor().request(requestName, properties, data.getBytes("UTF-8"));
			// A null reply means failure. The loop waits up to 50 × 100 ms = 5 s for
			// onInteractorEvent to supply the reason.
			if (replyContent == null) 
			{
				// wait a while for an error message from the interactor
				for (int i = 0; i < 50; i++) 
				{
					if (errorMessage != null) {
						break;
					}
					try 
					{
						Thread.sleep(sleepTime);
					}
					catch (InterruptedException e) {
						break;
					}
				}
			} 
			else 
			{
				result = new String(replyContent, "UTF-8");
			}
		}
		catch (UnsupportedEncodingException e) {
			errorMessage = e.getMessage();
		}
		catch (PaswException e) {
			errorMessage = e.getMessage();
		}
		catch (IOException e) {
			errorMessage = e.getMessage();
		}
		// An empty result always counts as failure, including a reply that decodes to an empty
		// string. Listeners get the failed event with whatever errorMessage was collected.
		if (result.equals(""))
		{
			fireRequestEvent(requestName,InteractionEvent.EventType.failed,errorMessage);
		}
		else
		{
			fireRequestEvent(requestName,InteractionEvent.EventType.end,null);
		}
		return result;
	}

	/**
	 * Get the interactor
	 * 
	 * @return Interactor
	 */
	private Interactor getInteractor() 
	{
		// Created on first use. If initialisation fails, the reference is reset to null with
		// errorMessage set, so the next call tries again.
		if (interactor == null)
		{
			interactor = feature.newInteractor(INTERACTOR_ID, this);
			try
			{
				interactor.initInteractor();
			} catch (PaswException e) {
				errorMessage = e.getMessage();
				interactor = null;
			} catch (IOException e) {
				errorMessage = e.getMessage();
				interactor = null;
			}
		}
		return interactor;
	}
	
	/**
	 * Fire interaction event
	 *
	 * @param requestName input request name
	 * @param type event type
	 * @param message input message
	 */
	private void fireRequestEvent(String requestName,InteractionEvent.EventType type,String message) {
		// When showUIMsg is false, no events are fired at all, including begin, end and failure.
		if (getShowUIMsg()) {
			InteractionEvent event = new InteractionEvent(requestName, type, message);
			Iterator<InteractionListener> listeners = interactionListeners.iterator();
			while (listeners.hasNext()) 
			{
				InteractionListener listener = listeners.next();
				listener.onInteractionEvent(event);
			}
		}
	}
	
	/**
	 * Get the module ResourceProvider
	 *
	 * @return ResourceProvider instance
	 */
	private ResourceProvider getModuleResourceProvider() 
	{
		if (moduleResourceProvider == null) 
		{
			moduleResourceProvider = getModuleDescriptor().newResourceProvider(feature.getSession());
		}
		return moduleResourceProvider;
	}
	
	/**
	 * get module descriptor 
	 * 
	 * @return ModuleDescriptor
	 */
	private ModuleDescriptor getModuleDescriptor() {
		// Calls getInteractor, which may create and initialise the interactor as a side effect.
		return ((FrameworkApplicationSupportImpl) feature.getSession().getApplication().getFrameworkApplicationSupport())
				.getExtensionManager().getModuleDescriptor(getInteractor().getModuleID());
	}

	/**
	 * Get showUIMsg flag. A true value means interaction events are fired to the listeners.
	 * 
	 * @return boolean
	 */
	public boolean getShowUIMsg() {
		return showUIMsg;
	}
	
	/**
	 * Set the framework UI alerting message
	 * 
	 * @param showUIMsg
	 *            input Boolean
	 */
	public void setShowUIMsg(boolean showUIMsg) {
		this.showUIMsg = showUIMsg;
	}
	
	/**
	 * Cache class
	 *
	 */
	private class PropertySetCache
	{
		private Map<String,String> cacheMap = new HashMap<String,String>();
		private final int cacheSize = 3;
		/**
		 * Constructor 
		 */
		public PropertySetCache()
		{}
		

		public void init(List value)
		{
			List<String> cacheList =null;
			if(value != null)
			{
			    cacheList = (List<String>)value;
			}
			else
			{
				cacheList = new ArrayList<String>(cacheSize);
			}
				// A list of any other length leaves the map as it was. Null entries are stored as
				// "".
				if(cacheList.size()==cacheSize)
				{
					String pmHost = "";
					if(cacheList.get(0) != null)
					{
						pmHost=cacheList.get(0);
					}
					cacheMap.put(PM_HOST,pmHost);
					String connection ="";
					if(cacheList.get(1) != null)
					{
						connection=cacheList.get(1);
					}
					cacheMap.put(CONNECTION,connection);
					String cubeView = "";
					if(cacheList.get(2)!= null)
					{
						cubeView = cacheList.get(2);
					}
					cacheMap.put(SELECTEDVIEW, cubeView);
				}
		}

		/**
		 * Init the cache map
		 * 
		 * @param newProps
		 *            input PropertySet
		 */
		public void initWithPropertySet(Properties newProps) {
				// The connection is stored by its TM1Server string form. The other two values are
				// stored by toString.
				cacheMap.put(PM_HOST, get(PM_HOST,newProps).toString());
				Structure struc = (Structure) get(CONNECTION,newProps);
				cacheMap.put(CONNECTION, getConnection(struc));
				cacheMap.put(SELECTEDVIEW, get(SELECTEDVIEW,newProps).toString());
		}
		
		/**
		 * Get the cached value by cache map key
		 * 
		 * @param ctrlName
		 * @return The cached property value string
		 */
		public String getValueByControlName(String ctrlName) {
			Object cache = cacheMap.get(ctrlName);
			if (cache != null) {
				return (String) cache;
			} else {
				return ""; //$NON-NLS-1$
			}
		}

		/**
		 * Get the cache size
		 * 
		 * @return the cache size
		 */
		public int getCacheSize() {
			return cacheSize;
		}

		/**
		 * Compare the new value with the cached value by cache key
		 * 
		 * @param ctrlName
		 * @param newProps
		 * @return true if value changed
		 */
		public boolean cacheValueChanged(String ctrlName,Properties newProps) {
			// Updates the cached entry as a side effect whenever the value differs. The caller
			// must save the cache to keep the change.
			boolean isChanged = false;
			Object newVal = get(ctrlName,newProps);
			Object cacheVal = getValueByControlName(ctrlName);
			if (ctrlName.equals(CONNECTION)) {
				String connection = getConnection((Structure)newVal);
				String oldValue = cacheVal.toString();
				if (!connection.equals(oldValue)) {
					cacheMap.put(ctrlName, connection);
					isChanged = true;
				}
			} else {
				String newValue = newVal.toString();
				String oldValue = cacheVal.toString();
				if (!newValue.equals(oldValue)) {
					cacheMap.put(ctrlName, newValue);
					isChanged = true;
				}
			}
			return isChanged;
		}

		/**
		 * Get the connection string from structure
		 * 
		 * @param connectionStruc
		 * @return the connection string
		 */
		private String getConnection(Structure connectionStruc) {
			return TM1Server.ConnectionToString(connectionStruc);
		}

		/**
		 * Produces cacheSize empty strings, e.g. ["", "", ""]. Its length matches getCacheSize, so
		 * hasConnectionProfileChanged takes the compare branch after a clear.
		 */
		public List emptyCache() {
			List<String> dataList = new ArrayList<String>();
			for (int i = 0; i < cacheSize; i++) {
				dataList.add("");
			}
			return dataList;
		}

		/**
		 * Get the property value list in cache size
		 * 
		 * @return cache data list
		 */
		public List getPropertyValue() {
			List<String> dataList = new ArrayList<String>();
			dataList.add(getValueByControlName(PM_HOST));
			dataList.add(getValueByControlName(CONNECTION));
			dataList.add(getValueByControlName(SELECTEDVIEW));
			return dataList;
		}
	}
}
