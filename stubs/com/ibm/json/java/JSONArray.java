/* Stand-in for the JSON library's array type: a list of parsed JSON values. */
package com.ibm.json.java;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {
}
