/*
 * Drives RaldaliaBleDeviceScanner end to end on Robolectric. The adapter shadow feeds hand-built
 * scan records to the scanner's single LE callback. The device shadow records each GATT client
 * opened, and the GATT shadow plays connection and service discovery. Tests go through scan, or
 * through scanAndConnect, which also lets the device accept. They check what RecordingScanListener
 * recorded and the bytes written to the shadows. The controller configuration is read from
 * stubs/simulator/robot-1.json relative to the working directory.
 */
package com.raldalia.platform.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.raldalia.platform.Configuration;
import com.raldalia.platform.RaldaliaException;
import com.raldalia.platform.ble.communication.RaldaliaDeviceInfo;
import com.raldalia.platform.device.IOController;
import com.raldalia.platform.device.InputController;
import com.raldalia.platform.device.RaldaliaBundle;
import com.raldalia.platform.device.RaldaliaDevice;
import com.raldalia.platform.device.ScanListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The BLE jobs through RaldaliaBleDeviceScanner; Robolectric's shadows play the phone's Bluetooth
 * stack and the test plays the device's side of it.
 */
@RunWith(RobolectricTestRunner.class)
public class RaldaliaBleDeviceScannerTest {
    /**
     * Used both in the advertisement and in the built service, so discovery finds the service the
     * advertisement names.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("6e400000-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Client Characteristic Configuration descriptor. Each built characteristic
     * carries one, as on a real device.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Formatted with %08X, this shows as 0A1B2C3D.
     */
    private static final int PRODUCT_ID = 0x0A1B2C3D;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final RecordingScanListener mListener = new RecordingScanListener();
    private BluetoothAdapter mAdapter;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothGattService mService;

    @Before
    public void setUp() {
        // The adapter comes from the scanner singleton, which keeps the first context. Its state
        // must be on, or scan throws (see scanWithBluetoothOffThrows).
        mAdapter = BleCommunicationScanner.getScanner(mContext).mBluetoothAdapter;
        shadowOf(mAdapter).setState(BluetoothAdapter.STATE_ON);
        mBluetoothDevice = mAdapter.getRemoteDevice("00:11:22:33:44:55");
        // Rebuilt for each test because failedConnectionsReachOnFailedToConnect replaces it.
        mService = service(SERVICE_UUID);
    }

    @Test
    public void scanConnectsTheAdvertisedProductWithItsControllers() throws IOException {
        // The lower-case request still matches the device advertised as 0A1B2C3D.
        RaldaliaDevice device = scanAndConnect("0a1b2c3d", advertisement(PRODUCT_ID, 12));

        assertEquals("0A1B2C3D", mListener.mFoundInfo.getProductId());
        assertEquals(3, device.getControllers().size());
        assertTrue(device.getControllers().keySet().containsAll(Arrays.asList("sensors", "motors", "arm")));
        assertEquals("0A1B2C3D", device.getProductId());
        assertEquals(12345, device.getUniqueId());
        assertEquals("1.4", device.getFirmwareVersion());
    }

    @Test
    public void otherProductsAndOtherAdvertisementsConnectNothing() throws IOException {
        // Keeps only the first 18 bytes, the UUID structure. Byte 18 is then zero, which ends
        // parsing before any manufacturer data.
        byte[] noManufacturerData = new byte[20];
        System.arraycopy(advertisement(PRODUCT_ID, 12), 0, noManufacturerData, 0, 18);
        // Three records that must all be skipped: another product, manufacturer data one byte
        // short of 12, and no manufacturer data at all.
        byte[][] records = {advertisement(0x11111111, 12), advertisement(PRODUCT_ID, 11), noManufacturerData};
        for (byte[] record : records) {
            scan("0A1B2C3D", robot(), record);
        }

        assertNull(mListener.mFoundInfo);
        // No GATT client means connectGatt was never called.
        assertTrue(shadowOf(mBluetoothDevice).getBluetoothGatts().isEmpty());
    }

    @Test
    public void failedConnectionsReachOnFailedToConnect() throws IOException {
        scan(null, robot(), advertisement(PRODUCT_ID, 12));
        // A failure status takes the FAILED_TO_CONNECT branch even though the state reads
        // connected.
        shadowOf(mBluetoothDevice).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_CONNECTED);
        assertSame(mListener.mFoundInfo, mListener.mFailedInfo);

        // A device without the advertised service fails too.
        mListener.mFailedInfo = null;
        // With a random UUID, discovery cannot find the advertised service, so
        // onServicesDiscovered reports a failure.
        mService = service(UUID.randomUUID());
        assertNull(scanAndConnect(null, advertisement(PRODUCT_ID, 12)));
        assertSame(mListener.mFoundInfo, mListener.mFailedInfo);
    }

    @Test
    public void scanWithBluetoothOffThrows() {
        shadowOf(mAdapter).setState(BluetoothAdapter.STATE_OFF);
        // The same singleton as in setUp, now seeing the adapter turned off.
        RaldaliaBleDeviceScanner scanner = RaldaliaBleDeviceScanner.getScanner(mContext);

        assertFalse(scanner.isBluetoothAdapterOn());
        assertThrows(IllegalStateException.class, () -> scanner.scan(null, robot(), mListener));
    }

    @Test
    public void configurationOfAnotherVersionIsRefused() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/simulator/robot-1.json")));
        // The same file with its version string changed, which scan must reject.
        Configuration version1 = new Gson().fromJson(json.replace("\"2.0\"", "\"1.0\""), Configuration.class);

        assertThrows(RaldaliaException.class, () -> scan(null, version1, advertisement(PRODUCT_ID, 12)));
    }

    @Test
    public void notificationReachesInputControllerDecoded() throws IOException {
        RaldaliaDevice device = scanAndConnect(null, advertisement(PRODUCT_ID, 12));
        RaldaliaBundle[] received = new RaldaliaBundle[1];
        device.getInputController("sensors").setOnDataUpdatedListener(
                (InputController ctrl, RaldaliaBundle bundle) -> received[0] = bundle);

        // A big-endian short 300 followed by a float 21.5, six bytes in all. These are expected to
        // decode as the sensors controller's distance and temperature.
        notifyCharacteristic(1, ByteBuffer.allocate(6).putShort((short) 300).putFloat(21.5f).array());

        assertEquals(Short.valueOf((short) 300), received[0].getShort("distance"));
        assertEquals(Float.valueOf(21.5f), received[0].getFloat("temperature"));
    }

    @Test
    public void sendDataWritesSerializedBytesKeepingEarlierValues() throws IOException {
        RaldaliaDevice device = scanAndConnect(null, advertisement(PRODUCT_ID, 12));
        RaldaliaBundle both = new RaldaliaBundle();
        both.putByte("left", (byte) 20);
        both.putByte("right", (byte) -20);
        RaldaliaBundle leftOnly = new RaldaliaBundle();
        leftOnly.putByte("left", (byte) 5);

        device.getOutputController("motors").sendData(both);
        // The first send fills both bytes of characteristic 2, left then right.
        assertArrayEquals(new byte[]{20, -20}, characteristic(2).getValue());
        device.getOutputController("motors").sendData(leftOnly);
        // leftOnly carries only "left", yet right stays -20 from the earlier send.
        assertArrayEquals(new byte[]{5, -20}, gatt().getLatestWrittenBytes());
    }

    @Test
    public void ioControllerReceivesAndSendsItsAttributes() throws IOException {
        RaldaliaDevice device = scanAndConnect(null, advertisement(PRODUCT_ID, 12));
        IOController arm = (IOController) device.getControllers().get("arm");
        RaldaliaBundle[] received = new RaldaliaBundle[1];
        arm.setOnDataUpdatedListener((IOController io, RaldaliaBundle bundle) -> received[0] = bundle);

        // Big-endian {0, 45} decodes as the short 45.
        notifyCharacteristic(3, new byte[]{0, 45});
        assertEquals(Short.valueOf((short) 45), received[0].getShort("angle"));

        RaldaliaBundle angle = new RaldaliaBundle();
        angle.putShort("angle", (short) -90);
        arm.sendData(angle);
        // -90 as a two's-complement int16 is 65536 - 90 = 0xFFA6.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xA6}, gatt().getLatestWrittenBytes());
    }

    @Test
    public void disconnectReachesDisconnectedListener() throws IOException {
        RaldaliaDevice device = scanAndConnect(null, advertisement(PRODUCT_ID, 12));
        RaldaliaDevice[] disconnected = new RaldaliaDevice[1];
        device.setOnDeviceDisconnectedListener(d -> disconnected[0] = d);

        device.disconnect();

        assertSame(device, disconnected[0]);
        // Closing comes from the disconnected branch of onConnectionStateChange.
        assertTrue(gatt().isClosed());
    }

    static Configuration robot() throws IOException {
        return new Gson().fromJson(Files.newBufferedReader(Paths.get("stubs/simulator/robot-1.json")), Configuration.class);
    }

    /**
     * A 128-bit service UUID structure, then manufacturer data of the given length: company id,
     * product id, unique id 12345 and firmware 1.4, cut to length.
     */
    private static byte[] advertisement(int productId, int manufacturerDataLength) {
        // 40 bytes covers the 18-byte UUID structure and at most 14 bytes of manufacturer
        // structure. Bytes 32 to 39 stay zero, which stops parsing.
        ByteBuffer record = ByteBuffer.allocate(40);
        // 17 counts the type byte plus 16 UUID bytes. Only the later multi-byte puts use
        // little-endian, so the UUID goes low half first, as the parser reads it.
        record.put((byte) 17).put((byte) 0x07).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(SERVICE_UUID.getLeastSignificantBits()).putLong(SERVICE_UUID.getMostSignificantBits());
        // This buffer stays big-endian, matching ByteUtils.getInt.
        byte[] manufacturerData = ByteBuffer.allocate(12).putShort((short) 0x0059).putInt(productId)
                .putInt(12345).put((byte) 1).put((byte) 4).array();
        // The length byte adds one for the type byte. A length of 11 drops the last byte, the
        // firmware minor.
        record.put((byte) (manufacturerDataLength + 1)).put((byte) 0xFF).put(manufacturerData, 0, manufacturerDataLength);
        return record.array();
    }

    private static BluetoothGattService service(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Characteristic 1 notifies, characteristic 2 only takes writes, and characteristic 3
        // indicates and takes writes.
        int[] properties = {BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_WRITE};
        for (int i = 0; i < properties.length; i++) {
            // Characteristic N is the service UUID with N in bits 32 to 47.
            UUID characteristicUuid = new UUID((SERVICE_UUID.getMostSignificantBits() & ~0xFFFF00000000L)
                    | ((long) (i + 1) << 32), SERVICE_UUID.getLeastSignificantBits());
            BluetoothGattCharacteristic characteristic =
                    new BluetoothGattCharacteristic(characteristicUuid, properties[i], 0);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, 0));
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    private void scan(String productId, Configuration configuration, byte[] record) {
        RaldaliaBleDeviceScanner.getScanner(mContext).scan(productId, configuration, mListener);
        // Hands over one scan result with RSSI -40, then runs whatever the scanner posted to the
        // main looper.
        shadowOf(mAdapter).getSingleLeScanCallback().onLeScan(mBluetoothDevice, -40, record);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans, then lets the device accept the connection; the connected device, or null.
     */
    private RaldaliaDevice scanAndConnect(String productId, byte[] record) throws IOException {
        // Cleared so a failed connection returns null rather than a device from an earlier call.
        mListener.mConnected = null;
        scan(productId, robot(), record);
        // The service is added before the connection, so discovery started from
        // onConnectionStateChange finds it.
        gatt().addDiscoverableService(mService);
        gatt().notifyConnection(mBluetoothDevice.getAddress());
        return mListener.mConnected;
    }

    private BluetoothGatt lastGatt() {
        List<BluetoothGatt> gatts = shadowOf(mBluetoothDevice).getBluetoothGatts();
        // Each scan opens a new client, so the last one belongs to the current connection.
        return gatts.get(gatts.size() - 1);
    }

    private ShadowBluetoothGatt gatt() {
        return shadowOf(lastGatt());
    }

    private BluetoothGattCharacteristic characteristic(int number) {
        // Characteristic numbers start at 1, list indexes at 0.
        return mService.getCharacteristics().get(number - 1);
    }

    /**
     * What the phone's Bluetooth stack does with a notification: sets the value, then calls back.
     */
    private void notifyCharacteristic(int number, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(number);
        // Set first because GattDeviceCommunication reads the value from the characteristic, not
        // from the callback argument.
        characteristic.setValue(value);
        gatt().getGattCallback().onCharacteristicChanged(lastGatt(), characteristic, value);
    }

    /**
     * Keeps only the latest call of each callback; tests reset fields by hand when they need a
     * fresh value.
     */
    private static class RecordingScanListener extends ScanListener {
        RaldaliaDeviceInfo mFoundInfo;
        RaldaliaDeviceInfo mFailedInfo;
        RaldaliaDevice mConnected;

        @Override
        public void onDeviceConnected(RaldaliaDevice device) {
            mConnected = device;
        }

        @Override
        public void onFailedToConnect(RaldaliaDeviceInfo deviceInfo) {
            mFailedInfo = deviceInfo;
        }

        @Override
        public void onDeviceInfoFound(RaldaliaDeviceInfo deviceInfo) {
            mFoundInfo = deviceInfo;
        }
    }
}
