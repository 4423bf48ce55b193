/*
 * Checks that a RaldaliaBundle refuses, with a RaldaliaException, a value stored with putShort but
 * read back with getInt.
 */
package com.raldalia.platform.device;

import static org.junit.Assert.assertThrows;

import com.raldalia.platform.RaldaliaException;

import org.junit.Test;

public class RaldaliaBundleTest {

    @Test
    public void valueReadAsAnotherTypeIsRefused() {
        RaldaliaBundle bundle = new RaldaliaBundle();
        bundle.putShort("distance", (short) 3);

        assertThrows(RaldaliaException.class, () -> bundle.getInt("distance"));
    }
}
