/*
 * Stores values of several primitive types under string keys in one map, with a typed getter per
 * type that returns null for absent keys and turns a wrong-type read into RaldaliaException;
 * toJSon renders the whole map with Gson.
 */
package com.raldalia.platform.device;

import com.google.gson.Gson;
import com.raldalia.platform.RaldaliaException;

import java.util.HashMap;
import java.util.Map;

public class RaldaliaBundle {

    /**
     * Putting a key again replaces its value whatever the type, so a later putShort under a key
     * written by putInt makes getInt on it throw.
     */
    private Map<String, Object> mGenericMapping = new HashMap<>();

    public void putInt(String key, int value) {
        mGenericMapping.put(key, value);
    }

    /**
     * Returns null for a missing key. A value stored with another type, such as a short read as
     * int, throws RaldaliaException rather than being widened.
     */
    public Integer getInt(String key) {
        Object o = mGenericMapping.get(key);
        if (o == null) return null;

        try {
            return (int) o;
        } catch (ClassCastException e) {
            throw new RaldaliaException(typeCastErrorMessage(key, o, "int"));
        }
    }

    public void putShort(String key, short value){
        mGenericMapping.put(key, value);
    }

    public Short getShort(String key) {
        Object o = mGenericMapping.get(key);
        if (o == null) return null;

        try {
            // Casting the Object to short unboxes a Short; any other boxed type, such as an
            // Integer holding 5, throws ClassCastException, turned into RaldaliaException here.
            return (short) o;
        } catch (ClassCastException e) {
            throw new RaldaliaException(typeCastErrorMessage(key, o, "short"));
        }
    }

    public void putByte(String key, byte value) {
        mGenericMapping.put(key, value);
    }

    public Byte getByte(String key) {
        Object o = mGenericMapping.get(key);
        if (o == null) return null;

        try {
            return (byte) o;
        } catch (ClassCastException e) {
            throw new RaldaliaException(typeCastErrorMessage(key, o, "byte"));
        }
    }

    public void putFloat(String key, float value) {
        mGenericMapping.put(key, value);
    }

    /**
     * A value stored as int is not converted and throws RaldaliaException.
     */
    public Float getFloat(String key) {
        Object o = mGenericMapping.get(key);
        if (o == null) return null;

        try {
            return (float) o;
        } catch (ClassCastException e) {
            throw new RaldaliaException(typeCastErrorMessage(key, o, "float"));
        }
    }

    public boolean keyExists(String key) {
        Object o = mGenericMapping.get(key);
        // Every put stores a boxed primitive, never null, so a null lookup means the key was never
        // put.
        return o != null;
    }

    public String toJSon() {
        Gson gson = new Gson();
        // A new Gson serializes the map as one JSON object; HashMap gives no key order, so field
        // order in the output can vary.
        return gson.toJson(mGenericMapping);
    }

    private String typeCastErrorMessage(final String key,
                                        final Object o,
                                        final String expected) {
        // For key temp holding a Short read with getInt, the message ends: Key temp expected int
        // but value was a java.lang.Short.
        StringBuilder builder = new StringBuilder();
        builder.append("Attempt to cast generated internal exception. ");
        builder.append("Key ");
        builder.append(key);
        builder.append(" expected ");
        builder.append(expected);
        builder.append(" but value was a ");
        builder.append(o.getClass().getName());

        return builder.toString();
    }
}
