package com.raldalia.platform.ble.communication;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.raldalia.platform.ble.ParsedAdvertisedData;
import com.raldalia.platform.utils.ByteUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Recognises a Raldalia advertisement and builds the communication for its device.
 */
public class CommunicationFactory {
    // Company identifier (2), product id (4), unique id (4), firmware major and minor (1 each).
    private static final int MANUFACTURER_DATA_LENGTH = 12;

    /**
     * Returns null unless the advertisement has a 128-bit service UUID and at least 12 bytes of
     * manufacturer specific data.
     */
    public static RaldaliaDeviceInfo parseAdvertisement(ParsedAdvertisedData adData) {
        byte[] data = adData.getManufacturerData();
        if (adData.getUuids().isEmpty() || data == null || data.length < MANUFACTURER_DATA_LENGTH) {
            return null;
        }
        // Bytes 0 and 1 are not checked. Bytes 2 to 5 are read big-endian, so 0A 1B 2C 3D gives
        // 0x0A1B2C3D.
        int productId = ByteUtils.getInt(Arrays.copyOfRange(data, 2, 6));
        // Read as a signed int, so ids above 0x7FFFFFFF come out negative.
        int uniqueId = ByteUtils.getInt(Arrays.copyOfRange(data, 6, 10));
        // Masked so that bytes above 127 stay unsigned. For example, 01 04 gives 1.4.
        String firmwareVersion = (data[10] & 0xFF) + "." + (data[11] & 0xFF);
        // %08X keeps leading zeros, so 0x0A1B2C3D gives 0A1B2C3D rather than A1B2C3D.
        return new RaldaliaDeviceInfo(String.format(Locale.ENGLISH, "%08X", productId), uniqueId,
                firmwareVersion, adData.getUuids().get(0));
    }

    public static DeviceCommunication buildCommunication(Context context, BluetoothDevice bluetoothDevice,
                                                         RaldaliaDeviceInfo deviceInfo) {
        return new GattDeviceCommunication(context, bluetoothDevice, deviceInfo);
    }
}
