/*
 * Send-only controller. It does not implement the data receiver interface, so BleDevice cannot
 * route incoming data to it.
 */
package com.raldalia.platform.ble;

import com.raldalia.platform.BundleExtender;
import com.raldalia.platform.ConfigurationController;
import com.raldalia.platform.ble.communication.DeviceCommunication;
import com.raldalia.platform.device.OutputController;
import com.raldalia.platform.device.RaldaliaBundle;

class BleOutputController extends OutputController implements BleController {
    private DeviceCommunication mDeviceCommunication;
    private int mControllerId;

    public BleOutputController(ConfigurationController configuration, DeviceCommunication deviceCommunication) {
        super(configuration);
        mDeviceCommunication = deviceCommunication;
        mControllerId = configuration.getCharacteristic();
    }

    /**
     * Each call writes the whole output record, not only the changed values. For example, with
     * attributes a (byte) and b (short), sending only b=7 after a=3 was sent writes 0x03, 0x00,
     * 0x07.
     */
    public void sendData(RaldaliaBundle dataBundle) {
        BundleExtender.extend(mBundle, dataBundle, getOutputAttributes());
        mDeviceCommunication.writeData(getControllerId(), BleSerialization.serializeData(mBundle, getOutputAttributes()));
    }

    @Override
    public int getControllerId() {
        return mControllerId;
    }
}
