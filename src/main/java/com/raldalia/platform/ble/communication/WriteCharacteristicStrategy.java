/*
 * Writes a byte array, fixed at construction, to one characteristic: the value is set on the
 * characteristic object and then sent, with the result reported later through the GATT callback.
 */
package com.raldalia.platform.ble.communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class WriteCharacteristicStrategy extends BluetoothGattStrategy {

    private byte[] mData;

    public WriteCharacteristicStrategy(
            BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic,
            byte[] data) {
        super(gatt, characteristic);
        mData = data;
    }

    @Override
    public void handleGattAction() {
        mCharacteristic.setValue(mData);
        mGatt.writeCharacteristic(mCharacteristic);
    }
}
