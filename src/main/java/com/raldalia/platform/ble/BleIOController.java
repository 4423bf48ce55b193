/*
 * Controller that both sends data on its characteristic and decodes data that arrives on it.
 */
package com.raldalia.platform.ble;

import com.raldalia.platform.BundleExtender;
import com.raldalia.platform.ConfigurationController;
import com.raldalia.platform.ble.communication.DeviceCommunication;
import com.raldalia.platform.device.IOController;
import com.raldalia.platform.device.RaldaliaBundle;

class BleIOController extends IOController implements BleDataReceiver, BleController {
    private DeviceCommunication mDeviceCommunication;
    private int mControllerId;

    public BleIOController(ConfigurationController configuration,
                           DeviceCommunication deviceCommunication) {
        super(configuration);
        mDeviceCommunication = deviceCommunication;
        mControllerId = configuration.getCharacteristic();
    }

    /**
     * Merges the new values into the controller's retained bundle first, so attributes absent from
     * dataBundle keep their last sent value, or zero. The full output attribute set is then
     * serialized in list order and written to this characteristic.
     */
    public void sendData(RaldaliaBundle dataBundle) {
        BundleExtender.extend(mBundle, dataBundle, getOutputAttributes());
        mDeviceCommunication.writeData(getControllerId(), BleSerialization.serializeData(mBundle, getOutputAttributes()));
    }

    @Override
    public void onDataUpdated(byte[] data) {
        RaldaliaBundle bundle = BleSerialization.deserializeData(getInputAttributes(), data);
        if (getOnDataUpdatedListener() != null) {
            getOnDataUpdatedListener().onDataUpdated(this, bundle);
        }
    }

    @Override
    public int getControllerId() {
        return mControllerId;
    }
}
