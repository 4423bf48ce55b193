/*
 * Receive-only controller: bytes arriving on its characteristic are decoded by the input attribute
 * list and passed to the data listener if one is set.
 */
package com.raldalia.platform.ble;

import com.raldalia.platform.ConfigurationController;
import com.raldalia.platform.device.InputController;
import com.raldalia.platform.device.RaldaliaBundle;

class BleInputController extends InputController implements BleDataReceiver, BleController {
    private int mControllerId;

    BleInputController(ConfigurationController configuration) {
        super(configuration);
        // The characteristic number also serves as the controller id that BleDevice uses to route
        // incoming data.
        mControllerId = configuration.getCharacteristic();
    }

    @Override
    public int getControllerId() {
        return mControllerId;
    }

    @Override
    public void onDataUpdated(byte[] data) {
        RaldaliaBundle bundle = BleSerialization.deserializeData(getInputAttributes(), data);
        if (getOnDataUpdatedListener() != null) {
            getOnDataUpdatedListener().onDataUpdated(this, bundle);
        }
    }
}
