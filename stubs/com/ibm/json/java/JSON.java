/* Stand-in for the JSON library's entry point: parsing is handed on to Gson. */
package com.ibm.json.java;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

public class JSON {
	/** Objects become JSONObject, arrays JSONArray, whole numbers Long, other numbers Double. */
	public static Object parse(String text) throws IOException {
		if (text == null) {
			throw new IOException("no JSON text");
		}
		try {
			return convert(JsonParser.parseString(text));
		} catch (RuntimeException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	static Object convert(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonObject()) {
			JSONObject object = new JSONObject();
			for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
				object.put(entry.getKey(), convert(entry.getValue()));
			}
			return object;
		}
		if (element.isJsonArray()) {
			JSONArray array = new JSONArray();
			for (JsonElement item : (JsonArray) element) {
				array.add(convert(item));
			}
			return array;
		}
		JsonPrimitive primitive = (JsonPrimitive) element;
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			BigDecimal number = primitive.getAsBigDecimal();
			if (number.stripTrailingZeros().scale() <= 0 && primitive.getAsString().matches("-?\\d+")) {
				return number.longValueExact();
			}
			return number.doubleValue();
		}
		return primitive.getAsString();
	}

	static JsonElement toElement(Object value) {
		if (value == null) {
			return com.google.gson.JsonNull.INSTANCE;
		}
		if (value instanceof Map) {
			JsonObject object = new JsonObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				object.add(String.valueOf(entry.getKey()), toElement(entry.getValue()));
			}
			return object;
		}
		if (value instanceof Iterable) {
			JsonArray array = new JsonArray();
			for (Object item : (Iterable<?>) value) {
				array.add(toElement(item));
			}
			return array;
		}
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		return new JsonPrimitive(value.toString());
	}
}
