/*
 * Checks the byte layout BleSerialization uses for bundles against attribute lists parsed by Gson.
 * Values are packed in attribute order, big-endian, with no padding between them. A layout over
 * the size limit is refused.
 */
package com.raldalia.platform.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldalia.platform.Attribute;
import com.raldalia.platform.RaldaliaException;
import com.raldalia.platform.device.RaldaliaBundle;

import org.junit.Test;

import java.util.List;

public class BleSerializationTest {

    private static List<Attribute> attributes(String json) {
        // Gson accepts the single-quoted, unquoted-name JSON used in these tests. The TypeToken
        // keeps the List element type.
        return new Gson().fromJson(json, new TypeToken<List<Attribute>>() {}.getType());
    }

    @Test
    public void eachTypeRoundTripsBigEndianBackToBack() {
        List<Attribute> attributes = attributes("[{name: 'b', type: 'uint8'}, {name: 's', type: 'int16'},"
                + " {name: 'i', type: 'int32'}, {name: 'f', type: 'float'}]");
        RaldaliaBundle bundle = new RaldaliaBundle();
        bundle.putByte("b", (byte) -2);
        bundle.putShort("s", (short) 0x0102);
        bundle.putInt("i", 0x03040506);
        bundle.putFloat("f", 1.5f);

        byte[] data = BleSerialization.serializeData(bundle, attributes);
        // Traced: uint8 -2 gives 0xFE. int16 0x0102 gives 1, 2. int32 0x03040506 gives 3, 4, 5, 6.
        // Float 1.5 gives 0x3FC00000. That is 11 bytes in all.
        assertArrayEquals(new byte[]{-2, 1, 2, 3, 4, 5, 6, 0x3F, (byte) 0xC0, 0, 0}, data);

        RaldaliaBundle decoded = BleSerialization.deserializeData(attributes, data);
        assertEquals(Byte.valueOf((byte) -2), decoded.getByte("b"));
        assertEquals(Short.valueOf((short) 0x0102), decoded.getShort("s"));
        assertEquals(Integer.valueOf(0x03040506), decoded.getInt("i"));
        assertEquals(Float.valueOf(1.5f), decoded.getFloat("f"));
    }

    @Test
    public void moreThanTwentyBytesIsRefused() {
        // Five floats take 20 bytes, and the uint8 makes 21, which must throw.
        List<Attribute> attributes = attributes("[{name: 'a', type: 'float'}, {name: 'b', type: 'float'},"
                + " {name: 'c', type: 'float'}, {name: 'd', type: 'float'}, {name: 'e', type: 'float'},"
                + " {name: 'f', type: 'uint8'}]");
        RaldaliaBundle bundle = new RaldaliaBundle();
        for (String name : new String[]{"a", "b", "c", "d", "e"}) {
            bundle.putFloat(name, 1f);
        }
        bundle.putByte("f", (byte) 1);

        assertThrows(RaldaliaException.class, () -> BleSerialization.serializeData(bundle, attributes));
    }
}
