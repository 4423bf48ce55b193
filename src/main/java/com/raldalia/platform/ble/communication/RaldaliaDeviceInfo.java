/*
 * Holds what CommunicationFactory.parseAdvertisement reads from a Raldalia advertisement. Every
 * field is set once in the package-private constructor and only read afterwards.
 */
package com.raldalia.platform.ble.communication;

import java.util.UUID;

/**
 * What a Raldalia device advertises about itself.
 */
public class RaldaliaDeviceInfo {
    private final String mProductId;
    /**
     * Read big-endian from manufacturer data bytes 6 to 9, so a value with the top bit set is
     * negative.
     */
    private final int mUniqueId;
    private final String mFirmwareVersion;
    /**
     * The first 128-bit UUID advertised. GattDeviceCommunication looks this service up and builds
     * each characteristic UUID from it.
     */
    private final UUID mServiceUuid;

    RaldaliaDeviceInfo(String productId, int uniqueId, String firmwareVersion, UUID serviceUuid) {
        mProductId = productId;
        mUniqueId = uniqueId;
        mFirmwareVersion = firmwareVersion;
        mServiceUuid = serviceUuid;
    }

    /**
     * Eight upper-case hex digits, e.g. 0A1B2C3D.
     */
    public String getProductId() {
        return mProductId;
    }

    public int getUniqueId() {
        return mUniqueId;
    }

    /**
     * Major and minor, e.g. 1.4.
     */
    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public UUID getServiceUuid() {
        return mServiceUuid;
    }
}
