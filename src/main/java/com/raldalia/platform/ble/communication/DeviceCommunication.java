package com.raldalia.platform.ble.communication;

import com.raldalia.platform.Configuration;
import com.raldalia.platform.ble.ConnectionState;

/**
 * The link to one Raldalia device; characteristics are addressed by their controller number.
 */
public interface DeviceCommunication {

    void setConfiguration(Configuration configuration);

    void connect(Listener listener);

    void disconnect();

    /**
     * characteristic is a controller number, mapped to a UUID under the device's service UUID.
     */
    void writeData(int characteristic, byte[] data);

    RaldaliaDeviceInfo getDeviceInfo();

    String getFirmwareVersion();

    interface Listener {
        void onConnectionStateUpdated(ConnectionState connectionState);

        /**
         * characteristic is the controller number taken back out of the UUID.
         */
        void onDataUpdated(int characteristic, byte[] data);
    }
}
