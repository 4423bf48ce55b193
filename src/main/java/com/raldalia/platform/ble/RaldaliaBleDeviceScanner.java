package com.raldalia.platform.ble;

import android.content.Context;

import com.raldalia.platform.Configuration;
import com.raldalia.platform.ble.communication.DeviceCommunication;
import com.raldalia.platform.ble.communication.RaldaliaDeviceInfo;
import com.raldalia.platform.device.ScanListener;

import java.util.HashMap;
import java.util.Map;

/**
 * An app's start for Raldalia devices over Bluetooth LE: scans, connects the first matching
 * device with the given configuration and reports it to the ScanListener.
 */
public class RaldaliaBleDeviceScanner {
    /**
     * One instance shared by every caller of getScanner.
     */
    private static RaldaliaBleDeviceScanner sScanner;

    private BleCommunicationScanner mCommunicationScanner;
    private Configuration mConfiguration;
    private ScanListener mListener;

    private RaldaliaBleDeviceScanner(Context context) {
        mCommunicationScanner = BleCommunicationScanner.getScanner(context);
    }

    /**
     * Like BleCommunicationScanner, the first caller's context is kept for all later callers.
     */
    public static RaldaliaBleDeviceScanner getScanner(Context context) {
        if (sScanner == null) {
            sScanner = new RaldaliaBleDeviceScanner(context);
        }
        return sScanner;
    }

    /**
     * Scans for a Raldalia device and connects it with the given configuration.
     *
     * @param productId product id to look for, e.g. 0A1B2C3D; null takes any Raldalia device.
     * @param configuration configuration of the device's controllers.
     * @param listener told of the device found, and of its connection or failure.
     */
    public void scan(String productId, Configuration configuration, ScanListener listener) {
        Map<String, String> scanCriteria = new HashMap<>();
        if (productId != null) {
            scanCriteria.put(BleCommunicationScanner.CRITERIA_PRODUCT_ID, productId);
        }
        // Replaced on every scan, so devices found later use the newest configuration and
        // listener.
        mConfiguration = configuration;
        mListener = listener;
        // The tests expect IllegalStateException here when the adapter is off, and
        // RaldaliaException for a configuration of another version.
        mCommunicationScanner.scan(scanCriteria, configuration, mCommunicationListener);
    }

    public void stopScan() {
        mCommunicationScanner.stopScan();
    }

    public boolean isBluetoothAdapterOn() {
        return mCommunicationScanner.isBluetoothAdapterOn();
    }

    /**
     * Called by BleDevice once it has connected. It goes to the listener of the most recent scan.
     */
    void onDeviceConnected(BleDevice device) {
        mListener.onDeviceConnected(device);
    }

    void invokeConnectionFailed(RaldaliaDeviceInfo deviceInfo) {
        mListener.onFailedToConnect(deviceInfo);
    }

    private BleCommunicationScanner.Listener mCommunicationListener = new BleCommunicationScanner.Listener() {
        @Override
        public void onCommunicationFound(DeviceCommunication communication, RaldaliaDeviceInfo deviceInfo) {
            // The listener hears of the device before the connection is started.
            mListener.onDeviceInfoFound(deviceInfo);
            // The device connects itself and reports back through onDeviceConnected.
            new BleDevice(mConfiguration, communication, RaldaliaBleDeviceScanner.this);
        }
    };
}
