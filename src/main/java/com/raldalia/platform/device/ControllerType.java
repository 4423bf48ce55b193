/*
 * String names for the three controller kinds: input, output, both.
 */
package com.raldalia.platform.device;

public class ControllerType {

    public static final String INPUT = "input";

    public static final String OUTPUT = "output";

    public static final String IO = "io";

}
