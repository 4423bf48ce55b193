/*
 * Callbacks for connection results; onDeviceInfoFound does nothing by default, so subclasses
 * override it only when they need found-device details.
 */
package com.raldalia.platform.device;

import com.raldalia.platform.ble.communication.RaldaliaDeviceInfo;

/**
 * Scan listener.
 *
 */
public abstract class ScanListener {

    public abstract void onDeviceConnected(final RaldaliaDevice device);

    public abstract void onFailedToConnect(RaldaliaDeviceInfo deviceInfo);

    public void onDeviceInfoFound(RaldaliaDeviceInfo deviceInfo) {}
}
