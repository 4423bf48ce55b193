/*
 * Holds the numeric attributes of a simulator message, grouped by the JSON keys uint8, int8,
 * uint16, int16, uint32, int32 and float. The getters merge the signed and unsigned groups of each
 * width into one map, because readers use a single Java type per width.
 */
package com.raldalia.platform.simulator;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

class Attributes
{
    private Map<String, Byte> uint8;
    private Map<String, Byte> int8;

    private Map<String, Short> uint16;
    private Map<String, Short> int16;

    private Map<String, Integer> uint32;
    private Map<String, Integer> int32;

    /**
     * Gson reads the JSON key float into this field, since float cannot be a Java field name.
     */
    @SerializedName("float")
    private Map<String, Float> floats;

    public Attributes()
    {
        uint8 = new HashMap<>();
        int8 = new HashMap<>();

        uint16 = new HashMap<>();
        int16 = new HashMap<>();

        uint32 = new HashMap<>();
        int32 = new HashMap<>();

        floats = new HashMap<>();
    }

    public Map<String, Byte> getBytes()
    {
        Map<String, Byte> bytes = new HashMap<>();
        bytes.putAll(uint8);
        // int8 is copied after uint8, so a name present in both keeps its int8 value; the two
        // methods below merge their groups the same way.
        bytes.putAll(int8);
        return bytes;
    }

    public Map<String, Short> getShorts()
    {
        Map<String, Short> shorts = new HashMap<>();
        shorts.putAll(uint16);
        shorts.putAll(int16);
        return shorts;
    }

    public Map<String, Integer> getIntegers()
    {
        Map<String, Integer> integers = new HashMap<>();
        integers.putAll(uint32);
        integers.putAll(int32);
        return integers;
    }

    public Map<String, Float> getFloats()
    {
        // Unlike the other getters, this returns the field's own map and builds no merged map.
        return floats;
    }

}
