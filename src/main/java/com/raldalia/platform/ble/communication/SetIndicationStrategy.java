/*
 * Turns indications for one characteristic on or off when handleGattAction runs: the enabled flag
 * is fixed at construction, local callback delivery is switched first, and then the configuration
 * descriptor is written so the remote device starts or stops sending.
 */
package com.raldalia.platform.ble.communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

class SetIndicationStrategy extends BluetoothGattStrategy {

    // Client characteristic configuration descriptor, used for turning the
    // indication on or off.
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    private boolean mEnabled;

    public SetIndicationStrategy(BluetoothGatt gatt,
                                 BluetoothGattCharacteristic characteristic, boolean enabled) {
        super(gatt, characteristic);
        mEnabled = enabled;
    }

    @Override
    public void handleGattAction() {
        // Only switches delivery of value changes to this app's callbacks; the remote device is
        // told by the descriptor write below.
        mGatt.setCharacteristicNotification(mCharacteristic, mEnabled);
        BluetoothGattDescriptor descriptor = mCharacteristic
                .getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        byte[] setValue = mEnabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        descriptor.setValue(setValue);
        mGatt.writeDescriptor(descriptor);
    }
}
