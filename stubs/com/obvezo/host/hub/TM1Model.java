/* Stand-in for the PM hub and its TM1 servers: the model of tm1model.json, read by Gson. */
package com.obvezo.host.hub;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The hub URL and the TM1 servers the hub stand-in knows, with their namespaces, users,
 * dimensions and cubes.
 */
public class TM1Model {
	private static final String RESOURCE = "/com/obvezo/host/hub/tm1model.json";

	String hub;
	List<Server> servers;

	static TM1Model load() throws IOException {
		try (InputStream in = TM1Model.class.getResourceAsStream(RESOURCE)) {
			if (in == null) {
				throw new IOException("missing " + RESOURCE);
			}
			return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), TM1Model.class);
		}
	}

	Server findServer(String name) {
		for (Server server : servers) {
			if (server.name.equals(name)) {
				return server;
			}
		}
		return null;
	}

	static class Server {
		String name;
		List<String> namespaces;
		List<User> users;
		List<Dimension> dimensions;
		List<Cube> cubes;

		/** A user of the namespace ("" for a server without namespaces) with this name and password. */
		boolean accepts(String namespace, String userName, String password) {
			if (namespaces.isEmpty() ? !namespace.isEmpty() : !namespaces.contains(namespace)) {
				return false;
			}
			for (User user : users) {
				if (user.namespace.equals(namespace) && user.name.equals(userName) && user.password.equals(password)) {
					return true;
				}
			}
			return false;
		}

		Cube findCube(String name) {
			for (Cube cube : cubes) {
				if (cube.name.equals(name)) {
					return cube;
				}
			}
			return null;
		}

		Dimension findDimension(String name) {
			for (Dimension dimension : dimensions) {
				if (dimension.name.equals(name)) {
					return dimension;
				}
			}
			return null;
		}
	}

	static class User {
		String namespace;
		String name;
		String password;
	}

	static class Cube {
		String name;
		String measure;
		/** The cube's dimensions in cube order. */
		List<String> dimensions;
		List<View> views;

		View findView(String name) {
			for (View view : views) {
				if (view.name.equals(name)) {
					return view;
				}
			}
			return null;
		}
	}

	static class View {
		String name;
		List<String> title;
		List<String> row;
		List<String> column;
	}

	static class Dimension {
		String name;
		List<Element> elements;
	}

	static class Element {
		String name;
		int index;
		int level;
	}
}
