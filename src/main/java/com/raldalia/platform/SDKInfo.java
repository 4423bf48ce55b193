/*
 * Constant name and version strings for the SDK, held as static fields.
 */
package com.raldalia.platform;

public class SDKInfo {
    final public static String VERSION = "3.0.0";
    final public static String NAME = "Raldalia Android SDK";
}
