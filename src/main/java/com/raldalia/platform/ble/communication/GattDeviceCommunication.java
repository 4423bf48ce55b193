/*
 * Carries out DeviceCommunication over one GATT client opened by connect. Connecting starts
 * service discovery. Discovery queues one strategy for each configured characteristic that can
 * notify or indicate. The strategies then run one at a time, each started by the completion
 * callback of the one before. When the queue empties during this phase, the listener hears
 * CONNECTED. Later writes join the same queue. mStrategies is the lock that guards mBusy and
 * mInitializing as well as the queue. Incoming notifications go to the listener with the
 * characteristic number taken from the UUID.
 */
package com.raldalia.platform.ble.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.raldalia.platform.Configuration;
import com.raldalia.platform.ble.ConnectionState;

import java.util.LinkedList;
import java.util.Queue;

/**
 * DeviceCommunication over a GATT connection. GATT runs one operation at a time, so strategies
 * wait in a queue and the next one runs when the callback of the last one arrives.
 */
class GattDeviceCommunication implements DeviceCommunication {
    private final Context mContext;
    private final BluetoothDevice mBluetoothDevice;
    private final RaldaliaDeviceInfo mDeviceInfo;
    private final Queue<BluetoothGattStrategy> mStrategies = new LinkedList<>();
    private Configuration mConfiguration;
    private Listener mListener;
    private BluetoothGatt mGatt;
    /**
     * True from when a strategy is polled until the queue is found empty. While it is set,
     * writeData only enqueues and does not start a second GATT operation.
     */
    private boolean mBusy;
    /** Set while notifications and indications are being enabled after service discovery. */
    private boolean mInitializing;

    GattDeviceCommunication(Context context, BluetoothDevice bluetoothDevice, RaldaliaDeviceInfo deviceInfo) {
        mContext = context;
        mBluetoothDevice = bluetoothDevice;
        mDeviceInfo = deviceInfo;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        mConfiguration = configuration;
    }

    @Override
    public void connect(Listener listener) {
        mListener = listener;
        // mGatt stays null until this runs, so writeData and disconnect need connect first. All
        // callbacks arrive on mGattCallback.
        mGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback);
    }

    @Override
    public void disconnect() {
        mGatt.disconnect();
    }

    @Override
    public void writeData(int characteristic, byte[] data) {
        synchronized (mStrategies) {
            // The characteristic is resolved when the write is queued, so this needs the service
            // to have been discovered already.
            mStrategies.add(new WriteCharacteristicStrategy(mGatt, getCharacteristic(mGatt, characteristic), data));
            if (mBusy) {
                return;
            }
            mBusy = true;
        }
        // The strategy runs outside the lock, so a callback on another thread can take mStrategies
        // meanwhile.
        runNextStrategy();
    }

    @Override
    public RaldaliaDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public String getFirmwareVersion() {
        return mDeviceInfo.getFirmwareVersion();
    }

    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, int characteristic) {
        // The lookup assumes the advertised service exists. onServicesDiscovered checks this
        // before any strategy is queued.
        return gatt.getService(mDeviceInfo.getServiceUuid())
                .getCharacteristic(UUIDHelper.buildCharacteristicUUID(characteristic, mDeviceInfo.getServiceUuid()));
    }

    /**
     * Runs the next queued strategy; with none left, a connection being initialized is connected.
     */
    private void runNextStrategy() {
        BluetoothGattStrategy strategy;
        boolean connected = false;
        synchronized (mStrategies) {
            strategy = mStrategies.poll();
            mBusy = strategy != null;
            // CONNECTED is reported only once, when the initializing queue runs dry. For example,
            // if characteristics 1 to 3 are configured and only 1 and 3 notify or indicate, two
            // strategies are queued. The second descriptor-write callback then finds the queue
            // empty and reports CONNECTED.
            if (strategy == null && mInitializing) {
                mInitializing = false;
                connected = true;
            }
        }
        if (strategy != null) {
            strategy.handleGattAction();
        } else if (connected) {
            mListener.onConnectionStateUpdated(ConnectionState.CONNECTED);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any status other than success reports a failure, whatever newState says.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mListener.onConnectionStateUpdated(ConnectionState.FAILED_TO_CONNECT);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The client is closed on disconnect. A new connect opens a fresh one through
                // connectGatt.
                gatt.close();
                mListener.onConnectionStateUpdated(ConnectionState.NOT_CONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS || gatt.getService(mDeviceInfo.getServiceUuid()) == null) {
                mListener.onConnectionStateUpdated(ConnectionState.FAILED_TO_CONNECT);
                return;
            }
            synchronized (mStrategies) {
                // A characteristic that neither notifies nor indicates gets nothing queued. If
                // none qualify, runNextStrategy below finds the queue empty and reports CONNECTED
                // at once.
                for (int characteristicNumber : mConfiguration.getAllCharacteristics()) {
                    BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, characteristicNumber);
                    int properties = characteristic.getProperties();
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        mStrategies.add(new SetNotificationStrategy(gatt, characteristic, true));
                    } else if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        mStrategies.add(new SetIndicationStrategy(gatt, characteristic, true));
                    }
                }
                // This is set under the same lock as the queue fill, so runNextStrategy sees both
                // together.
                mInitializing = true;
            }
            runNextStrategy();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The status is not checked here. Every completed operation advances the queue,
            // whatever its outcome.
            runNextStrategy();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            runNextStrategy();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The controller number is recovered from the characteristic UUID. The data is the
            // characteristic's current value.
            mListener.onDataUpdated(UUIDHelper.extractCharacteristicFromUUID(characteristic.getUuid()),
                    characteristic.getValue());
        }
    };
}
