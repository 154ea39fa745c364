/* Stand-in for the JSON library's object type: a map whose parsing and writing are handed on to Gson. */
package com.ibm.json.java;

import java.io.IOException;
import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object> {
	public static JSONObject parse(String text) throws IOException {
		Object parsed = JSON.parse(text);
		if (!(parsed instanceof JSONObject)) {
			throw new IOException("not a JSON object");
		}
		return (JSONObject) parsed;
	}

	public String serialize() throws IOException {
		return JSON.toElement(this).toString();
	}
}
