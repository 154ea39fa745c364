/* Stand-in for the host's reading of the plug-in's node descriptor (extension.xml): one node's peer, properties and dialog. */
package com.obvezo.host;

import com.obvezo.framework.common.extension.Feature;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NodeDescriptor {
	private static final String RESOURCE = "/com/obvezo/tm1data/extension.xml";

	private final Element node;

	private NodeDescriptor(Element node) {
		this.node = node;
	}

	/** The node of the given type, import or export. */
	public static NodeDescriptor read(String type) throws Exception {
		Document document;
		try (InputStream in = NodeDescriptor.class.getResourceAsStream(RESOURCE)) {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		for (Element node : children(document.getDocumentElement(), "node")) {
			if (node.getAttribute("type").equals(type)) {
				return new NodeDescriptor(node);
			}
		}
		throw new IllegalArgumentException("no node of type " + type + " in " + RESOURCE);
	}

	/** The child elements with the tag, or all child elements when tag is null. */
	public static List<Element> children(Element parent, String tag) {
		List<Element> children = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (tag == null || ((Element) child).getTagName().equals(tag))) {
				children.add((Element) child);
			}
		}
		return children;
	}

	/** A new object of the class, made with its no-arg constructor. */
	public static Object newInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + className, e);
		}
	}

	public String getId() {
		return node.getAttribute("id");
	}

	public String getType() {
		return node.getAttribute("type");
	}

	public String getLabel() {
		return node.getAttribute("label");
	}

	public String getPeerClass() {
		return node.getAttribute("peer");
	}

	public Element getDialog() {
		return children(node, "dialog").get(0);
	}

	/** Sets the properties that have a start value: list properties start as empty lists. */
	public void initProperties(Feature feature) {
		for (Element property : children(children(node, "properties").get(0), "property")) {
			if (property.getAttribute("type").equals("list")) {
				feature.setProperty(property.getAttribute("name"), new ArrayList<Object>());
			}
		}
	}
}
