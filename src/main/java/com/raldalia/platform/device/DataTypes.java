/*
 * Maps type names used in device configuration to the Java primitive names used to hold them; the
 * table is filled once in the static initializer and read through getJavaType.
 */
package com.raldalia.platform.device;

import java.util.HashMap;
import java.util.Map;

public class DataTypes {

    public static final String SHORT = "short";
    public static final String BYTE = "byte";
    public static final String FLOAT = "float";
    public static final String INT = "int";

    public static final String UINT8 = "uint8";
    public static final String INT8 = "int8";

    public static final String UINT16 = "uint16";
    public static final String INT16 = "int16";

    public static final String UINT32 = "uint32";
    public static final String INT32 = "int32";

    private static final Map<String, String> configTypeToJavaTypeMapping = new HashMap<>();

    static {
        // Signed and unsigned names of one width map to the same Java type, so uint16 and int16
        // both give short.
        configTypeToJavaTypeMapping.put(DataTypes.INT8, DataTypes.BYTE);
        configTypeToJavaTypeMapping.put(DataTypes.UINT8, DataTypes.BYTE);
        configTypeToJavaTypeMapping.put(DataTypes.INT16, DataTypes.SHORT);
        configTypeToJavaTypeMapping.put(DataTypes.UINT16, DataTypes.SHORT);
        configTypeToJavaTypeMapping.put(DataTypes.INT32, DataTypes.INT);
        configTypeToJavaTypeMapping.put(DataTypes.UINT32, DataTypes.INT);
        configTypeToJavaTypeMapping.put(DataTypes.FLOAT, DataTypes.FLOAT);

    }

    /**
     * Returns null for any name not in the table, including short, byte and int themselves; float
     * is the only name that maps to itself.
     */
    public static String getJavaType(String dataType) {
        return configTypeToJavaTypeMapping.get(dataType);
    }

}
