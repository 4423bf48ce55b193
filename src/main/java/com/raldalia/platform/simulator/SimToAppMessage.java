package com.raldalia.platform.simulator;

/**
 * Used for deserializing data from simulator to app
 */
public class SimToAppMessage
{
    private String controller;
    private Attributes attributes;

    public String getControllerName()
    {
        return controller;
    }

    public Attributes getAttributes()
    {
        return attributes;
    }
}
