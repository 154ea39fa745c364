/*
 * Cube-tree subclass of TM1BaseObject, read from the same JSON keys.
 */
package com.obvezo.tm1data.ui.common;

import com.ibm.json.java.JSONObject;

/**
 * A cube or view node of the cube view tree; the no-argument one is the hidden root.
 */
public class TM1CubeObject extends TM1BaseObject {

    public TM1CubeObject() {
        super("", "");
    }

    public TM1CubeObject(String name, String type) {
        super(name, type);
    }

    /**
     * Static, so it hides the base factory: the class named in the call picks which runs.
     */
    public static TM1CubeObject createTm1Object(JSONObject json) {
        return new TM1CubeObject((String) json.get(KEY_NAME), (String) json.get(KEY_TYPE));
    }
}
