package com.raldalia.platform.ble;

/**
 * Receives raw bytes for one characteristic, decoded by the receiver's input attributes.
 */
interface BleDataReceiver {

    /**
     * Called when the characteristic contains new data (usually from the remote device).
     */
    void onDataUpdated(byte[] data);
}
