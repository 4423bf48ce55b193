/*
 * Converts between attribute bundles and the fixed-layout byte records sent over BLE
 * characteristics. Both directions walk an attribute list in order, map each attribute's type to a
 * Java type and pack values back to back, with no padding or names: a byte takes 1 byte, a short
 * 2, and an int or float 4. Offsets come only from the widths of earlier attributes, so both ends
 * must use the same attribute order.
 */
package com.raldalia.platform.ble;

import com.raldalia.platform.Attribute;
import com.raldalia.platform.RaldaliaException;
import com.raldalia.platform.device.DataTypes;
import com.raldalia.platform.device.RaldaliaBundle;
import com.raldalia.platform.utils.ByteUtils;

import java.util.Arrays;
import java.util.List;

class BleSerialization {
    // According to Bluetooth Low Energy, 23 bytes can be transferred in one connection interval.
    // However,  the first 3 bytes are overhead (ATT opcode + ATT handle) so maximum packet size is 20 bytes.
    private final static int MAX_BLE_PACKET_SIZE = 20;

    /**
     * Reads only as many bytes as the attributes need and ignores any extra trailing bytes. If
     * data is too short, Arrays.copyOfRange pads with zeros while the start offset is within the
     * array, and throws once the start is past its end.
     */
    static RaldaliaBundle deserializeData(List<Attribute> inputAttributes, byte[] data) {
        RaldaliaBundle dataBundle = new RaldaliaBundle();
        int dataOffset = 0;
        for (Attribute attribute : inputAttributes) {
            int attributeLength;
            String dataType = DataTypes.getJavaType(attribute.getType());
            switch (dataType) {
                case ("byte"):
                    attributeLength = 1;
                    byte byteValue = ByteUtils.getByte(Arrays.copyOfRange(data, dataOffset, dataOffset + attributeLength));
                    dataBundle.putByte(attribute.getName(), byteValue);
                    break;
                case ("short"):
                    attributeLength = 2;
                    short shortValue = ByteUtils.getShort(Arrays.copyOfRange(data, dataOffset, dataOffset + attributeLength));
                    dataBundle.putShort(attribute.getName(), shortValue);
                    break;
                case ("int"):
                    attributeLength = 4;
                    int intValue = ByteUtils.getInt(Arrays.copyOfRange(data, dataOffset, dataOffset + attributeLength));
                    dataBundle.putInt(attribute.getName(), intValue);
                    break;
                case ("float"):
                    attributeLength = 4;
                    float floatValue = ByteUtils.getFloat(Arrays.copyOfRange(data, dataOffset, dataOffset + attributeLength));
                    dataBundle.putFloat(attribute.getName(), floatValue);
                    break;
                default:
                    throw new RuntimeException("Can't deserialize data of type " + dataType);
            }
            // For example, attributes of type byte, short and float sit at offsets 0, 1 and 3, for
            // 7 bytes in all.
            dataOffset += attributeLength;
        }
        return dataBundle;
    }

    static byte[] serializeData(RaldaliaBundle dataBundle, List<Attribute> outputAttributes) {
        // Fixed 20-byte buffer: writing past it raises IndexOutOfBoundsException, which the catch
        // below turns into RaldaliaException.
        byte[] allAttributesByteArray = new byte[MAX_BLE_PACKET_SIZE];
        int allAttributesArrayOffset = 0;
        try {
            for (Attribute attribute : outputAttributes) {
                int byteArrayToAddLength;
                String dataType = DataTypes.getJavaType(attribute.getType());
                switch (dataType) {
                    case "byte":
                        byteArrayToAddLength = 1;
                        // If the getter returns null, unboxing throws NullPointerException, which
                        // the catch does not handle.
                        byte byteValue = dataBundle.getByte(attribute.getName());
                        allAttributesByteArray[allAttributesArrayOffset] = byteValue;
                        break;
                    case "short":
                        byteArrayToAddLength = 2;
                        short shortValue = dataBundle.getShort(attribute.getName());
                        /* Short to byte array. */
                        allAttributesByteArray[allAttributesArrayOffset] = (byte)((shortValue >> 8) & 0xff);
                        // High byte first, so the short 0x1234 is written as 0x12 then 0x34.
                        allAttributesByteArray[allAttributesArrayOffset + 1] = (byte)(shortValue & 0xff);
                        break;
                    case "int":
                        byteArrayToAddLength = 4;
                        int intValue = dataBundle.getInt(attribute.getName());
                        // arraycopy throws IndexOutOfBoundsException when the 4 bytes don't fit in
                        // the buffer, which the catch below handles.
                        System.arraycopy(ByteUtils.intToByteArray(intValue), 0, allAttributesByteArray, allAttributesArrayOffset, byteArrayToAddLength);
                        break;
                    case "float":
                        byteArrayToAddLength = 4;
                        float floatValue = dataBundle.getFloat(attribute.getName());
                        System.arraycopy(ByteUtils.floatToByteArray(floatValue), 0, allAttributesByteArray, allAttributesArrayOffset, byteArrayToAddLength);
                        break;
                    default:
                        throw new RuntimeException("can't serialize dataType of type " + dataType);
                }
                allAttributesArrayOffset += byteArrayToAddLength;
            }
        } catch (IndexOutOfBoundsException e) {
            // The reported length is the offset reached before the attribute that overflowed: a
            // float following 18 bytes reports 18.
            throw new RaldaliaException("Not possible to send more than 20 bytes due to BLE limitation. Current data length is: " + allAttributesArrayOffset);
        }
        // Trims the buffer to the bytes written, so a single byte attribute plus a short give a
        // 3-byte array.
        return Arrays.copyOf(allAttributesByteArray, allAttributesArrayOffset);
    }
}
