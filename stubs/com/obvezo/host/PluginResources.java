/* Stand-in for the host's resource provider: reads the plug-in's messages.properties and images. */
package com.obvezo.host;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PluginResources implements SwingResourceProvider {
	private static final String BASE = "/com/obvezo/tm1data/";
	private final Properties messages = new Properties();

	public PluginResources() {
		try (InputStream in = PluginResources.class.getResourceAsStream(BASE + "messages.properties")) {
			messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getString(String key) {
		return messages.getProperty(key);
	}

	public String getLabel(String key) {
		return messages.getProperty(key);
	}

	/** The image of a key is images/KEY.png beside the messages. */
	public URL getImageURL(String key) {
		return PluginResources.class.getResource(BASE + "images/" + key + ".png");
	}
}
