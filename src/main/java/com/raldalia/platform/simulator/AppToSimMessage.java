/*
 * Collects one outgoing simulator message, a controller name plus named attribute values, which
 * Gson turns into JSON from these private fields.
 */
package com.raldalia.platform.simulator;

import java.util.HashMap;
import java.util.Map;

/**
 * Used for serializing data from app to simulator
 */
public class AppToSimMessage
{
    private String controller;
    private Map<String, Object> attributes = new HashMap<>();

    public void setControllerName(String name)
    {
        controller = name;
    }

    public void setAttribute(String name, Object value)
    {
        // A repeated name replaces the earlier value.
        attributes.put(name, value);
    }


}
