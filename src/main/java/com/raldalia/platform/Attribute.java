package com.raldalia.platform;

/**
 * One named value of a controller, filled by Gson from the configuration, e.g.
 * {"name": "speed", "type": "uint8"}.
 */
public class Attribute {
    /**
     * Null when the configuration entry has no name, because Gson leaves missing fields unset.
     */
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    /**
     * One of the configuration type names in DataTypes, such as uint8 or float.
     */
    public String getType() {
        return type;
    }
}
