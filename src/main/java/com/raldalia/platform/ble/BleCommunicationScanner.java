package com.raldalia.platform.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raldalia.platform.Configuration;
import com.raldalia.platform.ble.communication.CommunicationFactory;
import com.raldalia.platform.ble.communication.DeviceCommunication;
import com.raldalia.platform.ble.communication.RaldaliaDeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide BLE scanner that filters advertisements and reports only the first matching device
 * per scan.
 */
class BleCommunicationScanner {
    private static final String BLUETOOTH_DEVICE_KEY = "bluetoothDevice";
    private static final String SCAN_RECORD_KEY = "scanRecord";
    public static final String CRITERIA_PRODUCT_ID = "CriteriaProductId";

    private static BleCommunicationScanner sScanner;

    /** Context used */
    private Context mContext;
    /** Listener provided by the caller of scan. */
    private Listener mListener;
    /** Configuration to be run on every Raldalia device */
    private Configuration mDeviceConfiguration;
    /**  Handler used to process device scans. */
    private ScanHandler mHandler;
    /** BluetoothAdapter used to perform a Bluetooth scanning*/
    protected BluetoothAdapter mBluetoothAdapter;
    /** A map specifying which device to look for. */
    private Map<String, String> mScanCriteriaMap;
    /** A list of unique Ids of all the devices found. */
    private List<Integer> mFoundDevices;

    protected BleCommunicationScanner(Context context) {
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mContext = context;
        mHandler = new ScanHandler(this);
    }

    /**
     * The first caller's context is kept for all later callers; later contexts are ignored.
     */
    public static BleCommunicationScanner getScanner(Context context) {
        if (sScanner == null) {
            sScanner = new BleCommunicationScanner(context);
        }
        return sScanner;
    }
    /**
     * A scanner for device communication.
     *
     * @param scanCriteria map of scan criteria for each device (will try to find  all devices that comply with scanCriteria).
     * @param deviceConfiguration configuration to be set on every Raldalia device.
     * @param listener The (required) listener that will wait for the results.
     */
    void scan(Map<String, String> scanCriteria, Configuration deviceConfiguration, Listener listener) {
        // A fresh list per scan, so devices seen in a previous scan can be reported again.
        mFoundDevices = new ArrayList<>();
        mDeviceConfiguration = deviceConfiguration;
        mScanCriteriaMap = scanCriteria;
        mListener = listener;
        scan();
    }

    /**
     * Starts a Bluetooth LE scan.
     */
    private void scan() {
        // Throws instead of starting when there is no adapter or it is not on.
        checkBluetoothAdapterOn(mBluetoothAdapter);

        mBluetoothAdapter.startLeScan(mScanCallback);
    }

    void stopScan() {
        checkBluetoothAdapterOn(mBluetoothAdapter);
        mBluetoothAdapter.stopLeScan(mScanCallback);
    }
    /**
     * Scan callback that is called by SDK when it finds a device using Bluetooth.
     */
    private BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Runs on the Bluetooth callback thread; the result is handed to the main-looper handler
        // so all found-device state is touched on one thread.
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(BLUETOOTH_DEVICE_KEY, device);
            bundle.putByteArray(SCAN_RECORD_KEY, scanRecord);
            Message message = Message.obtain();
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    };

    private void checkBluetoothAdapterOn(BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null) {
            throw new NullPointerException("Device does not support Bluetooth");
        } else if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            throw new IllegalStateException("Bluetooth is not turned on");
        }
    }

    boolean isBluetoothAdapterOn() {
        return mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * This function called when a bluetooth device (not nessecarally Raldalia device) is found.
     * It checks that the device is a Raldalia Device with correct scanCriteria.
     * When a good device is found it is passed on to handleMultipleRaldaliaDevices.
     */
    protected void onBluetoothDiscovered(BluetoothDevice bluetoothDevice, byte[] scanRecord) {
        // Devices whose advertisement does not parse as a Raldalia device yield null and are skipped.
        ParsedAdvertisedData adData = GenericAccessProfileParser.parse(scanRecord);
        RaldaliaDeviceInfo deviceInfo = CommunicationFactory.parseAdvertisement(adData);
        if (deviceInfo != null && scanCriteriaPassed(deviceInfo)) {
            handleMultipleRaldaliaDevices(deviceInfo, bluetoothDevice);
        }
    }

    /**
     * Handle a situation where the scanner found more than one raldalia device.
     *  If this device is a new one, we add it to found devices.
     *      If this is the first device found, we create a communication for it
     *      and pass it to the listener.
     *  If this device was found earlier we disregard it.
     */
    private void handleMultipleRaldaliaDevices(RaldaliaDeviceInfo deviceInfo, BluetoothDevice bluetoothDevice) {
        // Every new unique id is recorded, but only the first one builds a communication and
        // reaches the listener; later devices are remembered yet ignored.
        if (!deviceCommunicationExists(deviceInfo.getUniqueId())) {
            mFoundDevices.add(deviceInfo.getUniqueId());
            if (mFoundDevices.size() == 1) {
                DeviceCommunication deviceCommunication = CommunicationFactory.buildCommunication(mContext, bluetoothDevice, deviceInfo);
                mListener.onCommunicationFound(deviceCommunication, deviceInfo);
            }
        }
    }

    /**
     * This function looks through all the scanned devices and checks whether the deviceUniqueId was found before.
     */
    private boolean deviceCommunicationExists(int deviceUniqueId) {
        return mFoundDevices.contains(deviceUniqueId);
    }

    /**
     * Interface definition for callback to be invoked once a :class:`DeviceCommunication` is found.
     */
    public interface Listener {
        /**
         * Called when a :class:`DeviceCommunication` object is found.
         */
        void onCommunicationFound(DeviceCommunication communication, RaldaliaDeviceInfo deviceInfo);
    }

    /**
     * Handler to get notification of device scans.
     * The Handler will get a handleMessage() call on the main thread when a scan results comes.
     * The handler is a static inner class holding only a weak reference to its creating instance.
     */
    private static class ScanHandler extends Handler {
        private WeakReference<BleCommunicationScanner> mDiscoverer;

        private ScanHandler(BleCommunicationScanner discoverer) {
            // Bound to the main looper so handleMessage runs on the main thread whichever thread
            // scanned.
            super(Looper.getMainLooper());
            mDiscoverer = new WeakReference<>(discoverer);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the scanner has been collected, the result is dropped.
            BleCommunicationScanner discoverer = mDiscoverer.get();
            if (discoverer != null) {
                Bundle data = msg.getData();
                BluetoothDevice bluetoothDevice = data.getParcelable(BLUETOOTH_DEVICE_KEY);
                byte[] scanRecord = data.getByteArray(SCAN_RECORD_KEY);
                discoverer.onBluetoothDiscovered(bluetoothDevice, scanRecord);
            }
        }
    }

    /**
     * Checks if the device passed the criteria stored in criteria map.
     */
    private boolean scanCriteriaPassed(RaldaliaDeviceInfo deviceInfo) {
        // With no product id criterion every Raldalia device passes. The criterion is upper-cased
        // with an English locale before comparing, so the device's product id must already be
        // upper case.
        boolean passed = true;
        String criteriaProductID = mScanCriteriaMap.get(CRITERIA_PRODUCT_ID);
        if (criteriaProductID != null && !criteriaProductID.toUpperCase(Locale.ENGLISH).equals(deviceInfo.getProductId())) {
           passed = false;
        }
        return passed;
    }
}
