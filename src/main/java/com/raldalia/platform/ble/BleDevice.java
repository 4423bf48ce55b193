/*
 * Ties a configured device to one BLE communication channel. The constructor builds controllers
 * through a BLE controller factory and indexes them by characteristic number. It then hands the
 * configuration to the communication and connects last, so the index exists before any data can
 * arrive. Connection-state callbacks report a connection or a failure to the device scanner, or
 * signal disconnection, and incoming data is routed by characteristic to the matching controller.
 */
package com.raldalia.platform.ble;

import android.util.SparseArray;

import com.raldalia.platform.Configuration;
import com.raldalia.platform.ble.communication.DeviceCommunication;
import com.raldalia.platform.device.Controller;
import com.raldalia.platform.device.RaldaliaDevice;

class BleDevice extends RaldaliaDevice {
    private RaldaliaBleDeviceScanner mDeviceScanner;
    private DeviceCommunication mDeviceCommunication;
    private SparseArray<Controller> mCharacteristicsToControllers;

    public BleDevice(Configuration configuration, DeviceCommunication deviceCommunication,
                     RaldaliaBleDeviceScanner deviceScanner) {
        super(new BleControllerFactory(deviceCommunication));
        configureDevice(configuration);

        // Filled after configureDevice has created the controllers; for two controllers with the
        // same characteristic, the later one replaces the earlier.
        mCharacteristicsToControllers = new SparseArray<>();
        for (Controller controller : getControllers().values()) {
            // The cast holds for all three controller types the BLE factory builds.
            mCharacteristicsToControllers.append(((BleController)controller).getControllerId(), controller);
        }

        mDeviceScanner = deviceScanner;
        mDeviceCommunication = deviceCommunication;
        mDeviceCommunication.setConfiguration(configuration);
        // Connecting only after the fields above are set means the listener never sees them unset.
        deviceCommunication.connect(mCommunicationListener);
    }

    private DeviceCommunication.Listener mCommunicationListener = new DeviceCommunication.Listener() {

        @Override
        public void onConnectionStateUpdated(ConnectionState connectionState) {
            if (connectionState == ConnectionState.CONNECTED) {
                /* TODO: if device wasent found after scan should disconnect gaat */
                mDeviceScanner.onDeviceConnected(BleDevice.this);
            } else if (connectionState == ConnectionState.FAILED_TO_CONNECT) {
                // On a failed connection the link is closed before the scanner is told, passing
                // the device info held by the communication.
                disconnect();
                mDeviceScanner.invokeConnectionFailed(mDeviceCommunication.getDeviceInfo());
            } else if (connectionState == ConnectionState.NOT_CONNECTED) {
                invokeDeviceDisconnected();
            }
        }

        @Override
        public void onDataUpdated(int characteristic, byte[] data) {
            // Input and io controllers receive data. Data for a characteristic with no controller
            // gives null and fails here; an output controller there fails the cast.
            BleDataReceiver dataReceiver = getDataReceiver(characteristic);
            dataReceiver.onDataUpdated(data);
        }
    };

    private BleDataReceiver getDataReceiver(int characteristic) {
        return (BleDataReceiver)mCharacteristicsToControllers.get(characteristic);
    }

    @Override
    public String getFirmwareVersion() {
        return mDeviceCommunication.getFirmwareVersion();
    }

    @Override
    public String getProductId() {
        return mDeviceCommunication.getDeviceInfo().getProductId();
    }
    public int getUniqueId() {
        return mDeviceCommunication.getDeviceInfo().getUniqueId();
    }

    @Override
    public void disconnect() {
        mDeviceCommunication.disconnect();
    }
}
