/*
 * Gives a BLE controller's id, which the implementations shown take from the configured
 * characteristic number.
 */
package com.raldalia.platform.ble;

public interface BleController {
    public int getControllerId();
}
