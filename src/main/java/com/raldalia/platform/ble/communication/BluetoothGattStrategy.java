package com.raldalia.platform.ble.communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One GATT operation on one characteristic, run when the operation before it has completed.
 */
abstract class BluetoothGattStrategy {
    protected BluetoothGatt mGatt;
    protected BluetoothGattCharacteristic mCharacteristic;

    BluetoothGattStrategy(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mGatt = gatt;
        mCharacteristic = characteristic;
    }

    /**
     * Only starts the operation. The GATT callback for it lets the next strategy run.
     */
    public abstract void handleGattAction();
}
