/* Stand-in for the PM hub and its TM1 servers: answers the plug-in's interactor requests from tm1model.json. */
package com.obvezo.host.hub;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.core.extension.manager.ExtensionManager;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Answers listServers, login, listCubeViews, listViewDimensions, listCubeDimensions and
 * listCubeDimensionElements from the TM1 model. A request it cannot answer gets null, after the
 * listener has been given the error key of the plug-in's messages that says why.
 */
public class PmHubInteractor implements Interactor {
	private static final String LIST_SERVERS = "listServers";
	private static final String LOGIN = "login";
	private static final String LIST_CUBE_VIEWS = "listCubeViews";
	private static final String LIST_VIEW_DIMENSIONS = "listViewDimensions";
	private static final String LIST_CUBE_DIMENSIONS = "listCubeDimensions";
	private static final String LIST_CUBE_DIMENSION_ELEMENTS = "listCubeDimensionElements";
	private static final List<String> CONNECTED_REQUESTS = Arrays.asList(LOGIN, LIST_CUBE_VIEWS,
			LIST_VIEW_DIMENSIONS, LIST_CUBE_DIMENSIONS, LIST_CUBE_DIMENSION_ELEMENTS);

	private static final String PM_HOST = "pm_host";
	private static final String CONNECTION = "connection";
	private static final String SELECTED_VIEW = "selected_view";
	private static final String SELECTED_DIMENSION = "selected_dimension";

	private final InteractorListener listener;
	private TM1Model model;

	public PmHubInteractor(InteractorListener listener) {
		this.listener = listener;
	}

	public void initInteractor() throws IOException {
		model = TM1Model.load();
	}

	public void disposeInteractor() {
	}

	public String getModuleID() {
		return ExtensionManager.MODULE_ID;
	}

	public byte[] request(String requestName, Properties properties, byte[] data) throws IOException {
		if (!model.hub.equals(properties.getProperty(PM_HOST))) {
			return fail("error.pm_host");
		}
		if (LIST_SERVERS.equals(requestName)) {
			return reply(listServers());
		}
		if (!CONNECTED_REQUESTS.contains(requestName)) {
			return fail("error.request");
		}
		Structure connection = (Structure) properties.getProperty(CONNECTION);
		TM1Model.Server server = model.findServer(attribute(connection, "server_name"));
		if (server == null) {
			return fail("error.server");
		}
		if (!server.accepts(attribute(connection, "namespace"), attribute(connection, "user_name"),
				attribute(connection, "password"))) {
			return fail("error.login");
		}
		if (LOGIN.equals(requestName)) {
			return "success".getBytes(StandardCharsets.UTF_8);
		}
		if (LIST_CUBE_VIEWS.equals(requestName)) {
			return reply(listCubeViews(server));
		}
		if (LIST_VIEW_DIMENSIONS.equals(requestName)) {
			Structure selectedView = (Structure) properties.getProperty(SELECTED_VIEW);
			TM1Model.Cube cube = server.findCube(attribute(selectedView, "cube_name"));
			if (cube == null) {
				return fail("error.cube");
			}
			TM1Model.View view = cube.findView(attribute(selectedView, "view_name"));
			if (view == null) {
				return fail("error.view");
			}
			return reply(listViewDimensions(server, cube, view));
		}
		Structure selectedDimension = (Structure) properties.getProperty(SELECTED_DIMENSION);
		TM1Model.Cube cube = server.findCube(attribute(selectedDimension, "cube_name"));
		if (cube == null) {
			return fail("error.cube");
		}
		if (LIST_CUBE_DIMENSIONS.equals(requestName)) {
			return reply(listCubeDimensions(cube));
		}
		String dimensionName = new String(data, StandardCharsets.UTF_8);
		if (!cube.dimensions.contains(dimensionName)) {
			return fail("error.dimension");
		}
		JSONObject elements = new JSONObject();
		elements.put("elements", elements(server.findDimension(dimensionName)));
		return reply(elements);
	}

	/** {"servers":[{"name":S,"namespaces":[{"type":"namespace","name":N}]}]} */
	private JSONObject listServers() {
		JSONArray servers = new JSONArray();
		for (TM1Model.Server server : model.servers) {
			JSONArray namespaces = new JSONArray();
			for (String namespace : server.namespaces) {
				namespaces.add(object("namespace", namespace));
			}
			JSONObject jsonServer = new JSONObject();
			jsonServer.put("name", server.name);
			jsonServer.put("namespaces", namespaces);
			servers.add(jsonServer);
		}
		JSONObject reply = new JSONObject();
		reply.put("servers", servers);
		return reply;
	}

	/** {"cubes":[{"type":"cube","name":C,"measure":M,"views":[{"type":"view","name":V}]}]} */
	private JSONObject listCubeViews(TM1Model.Server server) {
		JSONArray cubes = new JSONArray();
		for (TM1Model.Cube cube : server.cubes) {
			JSONArray views = new JSONArray();
			for (TM1Model.View view : cube.views) {
				views.add(object("view", view.name));
			}
			JSONObject jsonCube = object("cube", cube.name);
			jsonCube.put("measure", cube.measure);
			jsonCube.put("views", views);
			cubes.add(jsonCube);
		}
		JSONObject reply = new JSONObject();
		reply.put("cubes", cubes);
		return reply;
	}

	/**
	 * {"title":[D..],"row":[D..],"column":[D..]}, each D with its 1-based "order" in the cube and
	 * its elements.
	 */
	private JSONObject listViewDimensions(TM1Model.Server server, TM1Model.Cube cube, TM1Model.View view) {
		JSONObject reply = new JSONObject();
		reply.put("title", viewDimensions(server, cube, view.title));
		reply.put("row", viewDimensions(server, cube, view.row));
		reply.put("column", viewDimensions(server, cube, view.column));
		return reply;
	}

	private JSONArray viewDimensions(TM1Model.Server server, TM1Model.Cube cube, List<String> names) {
		JSONArray dimensions = new JSONArray();
		for (String name : names) {
			JSONObject dimension = object("dimension", name);
			dimension.put("order", cube.dimensions.indexOf(name) + 1);
			dimension.put("elements", elements(server.findDimension(name)));
			dimensions.add(dimension);
		}
		return dimensions;
	}

	/** {"dimensions":[{"type":"dimension","name":..}]} in cube order */
	private JSONObject listCubeDimensions(TM1Model.Cube cube) {
		JSONArray dimensions = new JSONArray();
		for (String name : cube.dimensions) {
			dimensions.add(object("dimension", name));
		}
		JSONObject reply = new JSONObject();
		reply.put("dimensions", dimensions);
		return reply;
	}

	/** [{"type":"element","name":..,"index":i,"level":l}] in the dimension's listing order */
	private JSONArray elements(TM1Model.Dimension dimension) {
		JSONArray elements = new JSONArray();
		for (TM1Model.Element element : dimension.elements) {
			JSONObject jsonElement = object("element", element.name);
			jsonElement.put("index", element.index);
			jsonElement.put("level", element.level);
			elements.add(jsonElement);
		}
		return elements;
	}

	private static JSONObject object(String type, String name) {
		JSONObject object = new JSONObject();
		object.put("type", type);
		object.put("name", name);
		return object;
	}

	/** A missing structure or attribute reads as "". */
	private static String attribute(Structure structure, String name) {
		Object value = (structure == null) ? null : structure.getAttributeValue(name);
		return (value == null) ? "" : (String) value;
	}

	private static byte[] reply(JSONObject reply) throws IOException {
		return reply.serialize().getBytes(StandardCharsets.UTF_8);
	}

	/** Tells the listener the error key, then gives no reply. */
	private byte[] fail(String errorKey) {
		listener.onInteractorEvent(new InteractorEvent(errorKey.getBytes(StandardCharsets.UTF_8)));
		return null;
	}
}
