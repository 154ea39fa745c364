/*
 * Holds a TM1 object's name and type strings; used as a tree node's user object, so toString gives
 * the label the tree draws.
 */
package com.obvezo.tm1data.ui.common;

import com.ibm.json.java.JSONObject;

/**
 * A named TM1 object (cube, view, dimension or element) as shown in a tree.
 */
public class TM1BaseObject {

    /**
     * Protected so subclass factories read the same JSON keys.
     */
    protected static final String KEY_NAME = "name";

    protected static final String KEY_TYPE = "type";

    private String name;

    private String type;

    public TM1BaseObject(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Reads the "name" and "type" of a JSON object of the TM1 replies.
     */
    public static TM1BaseObject createTm1Object(JSONObject json) {
        // A missing key leaves that field null; a non-string value fails the cast.
        return new TM1BaseObject((String) json.get(KEY_NAME), (String) json.get(KEY_TYPE));
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Trees show the object by its name.
     */
    @Override
    public String toString() {
        return name;
    }
}
