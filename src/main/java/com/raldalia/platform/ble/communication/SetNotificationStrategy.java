/*
 * Turns notifications for one characteristic on or off, with the same steps as
 * SetIndicationStrategy except that enabling writes the notification value rather than the
 * indication value to the configuration descriptor.
 */
package com.raldalia.platform.ble.communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

class SetNotificationStrategy extends BluetoothGattStrategy {

    // Client characteristic configuration descriptor, used for turning the
    // notification on or off.
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    private boolean mEnabled;

    public SetNotificationStrategy(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic, boolean enabled) {
        super(gatt, characteristic);
        mEnabled = enabled;
    }

    @Override
    public void handleGattAction() {
        // Local switch first, descriptor write second; the write is asynchronous, so its outcome
        // arrives later through the GATT callback, not here.
        mGatt.setCharacteristicNotification(mCharacteristic, mEnabled);
        BluetoothGattDescriptor descriptor = mCharacteristic
                .getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        byte[] setValue = mEnabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        descriptor.setValue(setValue);
        mGatt.writeDescriptor(descriptor);
    }
}
