/*
 * Describes one controller in a configuration: its name, a direction string, the characteristic
 * number it maps to and its attributes, all read-only.
 */
package com.raldalia.platform;

import java.util.List;

public class ConfigurationController {
    private String name;
    private String direction;
    private int characteristic;
    private List<Attribute> attributes;

    /**
     * BleControllerFactory accepts only input, output or io here.
     */
    public String getDirection() {
        return direction;
    }

    public String getName() {
        return name;
    }

    public int getCharacteristic() {
        return characteristic;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

}
