/*
 * Converts between controller data bundles and simulator messages. On the way out, serializeData
 * copies into an AppToSimMessage only the output attributes that the bundle holds, reading each
 * with the getter for its declared type. On the way in, deserializeMessage copies the typed groups
 * of a SimToAppMessage into a new bundle.
 */
package com.raldalia.platform.simulator;

import com.raldalia.platform.Attribute;
import com.raldalia.platform.device.RaldaliaBundle;

import java.util.List;
import java.util.Map;

/**
 * Used for serializing/deserializing data from a device simulator
 */
public class SimulatedDataSerializator
{
    /**
     * Used by controller to send outgoing data to simulator
     *
     * @param controllerName
     * @param dataBundle
     * @param outputAttributes
     * @return
     */
    static AppToSimMessage serializeData(String controllerName, RaldaliaBundle dataBundle, List<Attribute> outputAttributes)
    {
        AppToSimMessage message = new AppToSimMessage();
        message.setControllerName(controllerName);
        for (Attribute attribute : outputAttributes)
        {
            // Attributes missing from the bundle are skipped rather than sent as null, so a
            // partial bundle gives a partial message.
            if (dataBundle.keyExists(attribute.getName()))
            {
                Object value;
                switch (attribute.getType())
                {
                    // Signed and unsigned share one Java type per width; for example, a uint8
                    // attribute is read with getByte.
                    case "int8":
                    case "uint8":
                        value = dataBundle.getByte(attribute.getName());
                        break;
                    case "int16":
                    case "uint16":
                        value = dataBundle.getShort(attribute.getName());
                        break;
                    case "int32":
                    case "uint32":
                        value = dataBundle.getInt(attribute.getName());
                        break;
                    case "float":
                        value = dataBundle.getFloat(attribute.getName());
                        break;
                    default:
                        // An unknown type throws even after other attributes were added, so no
                        // message is returned at all.
                        throw new RuntimeException("Can't deserialize data of type " + attribute.getType());
                }
                message.setAttribute(attribute.getName(), value);
            }
        }
        return message;
    }

    /**
     * Used by controller to deserialize data from simulator
     *
     * @param message
     * @return
     */
    public static RaldaliaBundle deserializeMessage(SimToAppMessage message)
    {
        RaldaliaBundle bundle = new RaldaliaBundle();
        // Gson leaves this null when the JSON has no attributes object, and the first loop then
        // throws.
        Attributes attributes = message.getAttributes();
        for (Map.Entry<String, Byte> bytes : attributes.getBytes().entrySet())
        {
            // Each group goes in through its own put method, so every value keeps its width in the
            // bundle.
            bundle.putByte(bytes.getKey(), bytes.getValue());
        }
        for (Map.Entry<String, Short> shorts : attributes.getShorts().entrySet())
        {
            bundle.putShort(shorts.getKey(), shorts.getValue());
        }
        for (Map.Entry<String, Integer> integers : attributes.getIntegers().entrySet())
        {
            bundle.putInt(integers.getKey(), integers.getValue());
        }
        for (Map.Entry<String, Float> floats : attributes.getFloats().entrySet())
        {
            bundle.putFloat(floats.getKey(), floats.getValue());
        }
        return bundle;
    }
}
