/*
 * Merges typed attribute values from one bundle into another, driven by a list of attributes. Each
 * attribute's type is mapped to a Java type name, which picks one of four per-type update helpers.
 * Each helper copies the source value when there is one; otherwise it writes zero only if the
 * target lacks the key, so values already in the target survive. An unsupported type throws
 * partway through the loop, leaving the earlier attributes in the list already updated.
 */
package com.raldalia.platform;

import com.raldalia.platform.device.DataTypes;
import com.raldalia.platform.device.RaldaliaBundle;

import java.util.List;

public class BundleExtender {
    /**
     * Only bundle is changed and fromBundle is only read. For example, a target {a:5}, an empty
     * source and an int attribute a leave a at 5; with an empty target, a becomes 0.
     */
    public static void extend (RaldaliaBundle bundle, RaldaliaBundle fromBundle,  List<Attribute> attributes) {
        for (Attribute attribute : attributes) {
            String dataType = DataTypes.getJavaType(attribute.getType());
            String attributeName = attribute.getName();
            switch (dataType) {
                case ("byte"):
                    updateByteAttribute(attributeName, fromBundle, bundle);
                    break;
                case ("short"):
                    updateShortAttribute(attributeName, fromBundle, bundle);
                    break;
                case ("int"):
                    updateIntAttribute(attributeName, fromBundle, bundle);
                    break;
                case ("float"):
                    updateFloatAttribute(attributeName, fromBundle, bundle);
                    break;
                default:
                    throw new RuntimeException("can't serialize dataType of type " + dataType);
            }
        }
    }

    private static void updateByteAttribute(String attributeName, RaldaliaBundle fromBundle, RaldaliaBundle toBundle) {
        Byte updatedByte = fromBundle.getByte(attributeName);
        // A null from the getter is treated as no new value for this name.
        if (updatedByte != null) {
            toBundle.putByte(attributeName, updatedByte);
        } else if (!toBundle.keyExists(attributeName)) {
            // serializeData unboxes these getters' results, so filling missing keys with zero
            // keeps it from unboxing a null for them.
            toBundle.putByte(attributeName, (byte)0);
        }
    }

    private static void updateShortAttribute(String attributeName, RaldaliaBundle fromBundle, RaldaliaBundle toBundle) {
        Short updatedShort = fromBundle.getShort(attributeName);
        if (updatedShort != null) {
            toBundle.putShort(attributeName, updatedShort);
        } else if (!toBundle.keyExists(attributeName)) {
            toBundle.putShort(attributeName, (short)0);
        }
    }

    private static void updateIntAttribute(String attributeName, RaldaliaBundle fromBundle, RaldaliaBundle toBundle) {
        Integer updatedInt = fromBundle.getInt(attributeName);
        if (updatedInt != null) {
            toBundle.putInt(attributeName, updatedInt);
        } else if (!toBundle.keyExists(attributeName)) {
            toBundle.putInt(attributeName, 0);
        }
    }

    private static void updateFloatAttribute(String attributeName, RaldaliaBundle fromBundle, RaldaliaBundle toBundle) {
        Float updatedFloat = fromBundle.getFloat(attributeName);
        if (updatedFloat != null) {
            toBundle.putFloat(attributeName, updatedFloat);
        } else if (!toBundle.keyExists(attributeName)) {
            toBundle.putFloat(attributeName, 0f);
        }
    }
}
