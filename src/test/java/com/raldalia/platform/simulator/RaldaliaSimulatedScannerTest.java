/*
 * Runs RaldaliaSimulatedScanner against a SimulatorStandIn socket.io server, built and started
 * fresh for each test on its own free port and loaded with the robot-1 product configuration. Each
 * test pairs through connect(), which waits on the queue that the listener fills from
 * onDeviceConnected. The tests then drive data in either or both directions. handleLine pushes a
 * typed controller line to every paired app, and nextSimMessage returns what the device sent. The
 * scanner comes from the static getScanner() in every test, while the server and port change per
 * test.
 */
package com.raldalia.platform.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.raldalia.platform.ble.communication.RaldaliaDeviceInfo;
import com.raldalia.platform.device.IOController;
import com.raldalia.platform.device.InputController;
import com.raldalia.platform.device.RaldaliaBundle;
import com.raldalia.platform.device.RaldaliaDevice;
import com.raldalia.platform.device.ScanListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.SimulatorStandIn;

/**
 * The simulator jobs against the stand-in for the simulator service, started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class RaldaliaSimulatedScannerTest {
    private SimulatorStandIn mStandIn;
    /**
     * Base URL of this test's server, built in setUp from the free port.
     */
    private String mAddress;
    /**
     * add throws IllegalStateException once four devices are waiting. The disconnect test connects
     * twice, so two devices are queued there.
     */
    private final BlockingQueue<RaldaliaDevice> mConnected = new ArrayBlockingQueue<>(4);
    /**
     * onFailedToConnect does nothing, so a refused connect shows up only as an empty mConnected
     * queue.
     */
    private final ScanListener mListener = new ScanListener() {
        @Override
        public void onDeviceConnected(RaldaliaDevice device) {
            mConnected.add(device);
        }

        @Override
        public void onFailedToConnect(RaldaliaDeviceInfo deviceInfo) {
        }
    };

    @Before
    public void setUp() throws IOException {
        int port;
        // Port 0 asks the system for a free port. try-with-resources closes the socket before the
        // server is built, so the server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        mAddress = "http://localhost:" + port;
        mStandIn = new SimulatorStandIn(port, Collections.singletonList(Paths.get("stubs/simulator/robot-1.json")));
        mStandIn.start();
    }

    @After
    public void tearDown() {
        mStandIn.stop();
    }

    private RaldaliaDevice connect() throws InterruptedException {
        RaldaliaSimulatedScanner.getScanner().connect("robot-1", mAddress, mListener);
        // poll returns null after 10 seconds with no connection, and assertNotNull turns that into
        // a failure.
        RaldaliaDevice device = mConnected.poll(10, TimeUnit.SECONDS);
        assertNotNull("not connected", device);
        return device;
    }

    @Test
    public void connectEndsInOnDeviceConnectedWithTheControllers() throws InterruptedException {
        RaldaliaDevice device = connect();

        // These are the three controllers the configuration names, keyed by name.
        assertEquals(3, device.getControllers().size());
        assertTrue(device.getControllers().keySet().containsAll(Arrays.asList("sensors", "motors", "arm")));
    }

    @Test
    public void connectRefusesUnknownVersionsAndNullArguments() throws InterruptedException {
        RaldaliaSimulatedScanner scanner = RaldaliaSimulatedScanner.getScanner();
        scanner.connect("robot-9", mAddress, mListener);
        assertEquals(null, mConnected.poll(2, TimeUnit.SECONDS));

        // Null arguments are refused at once by throwing, not reported through the listener.
        assertThrows(IllegalArgumentException.class, () -> scanner.connect(null, mAddress, mListener));
        assertThrows(IllegalArgumentException.class, () -> scanner.connect("robot-1", null, mListener));
        assertThrows(IllegalArgumentException.class, () -> scanner.connect("robot-1", mAddress, null));
    }

    @Test
    public void dataFromTheSimulatorReachesTheInputController() throws InterruptedException {
        RaldaliaDevice device = connect();
        BlockingQueue<RaldaliaBundle> received = new ArrayBlockingQueue<>(1);
        device.getInputController("sensors").setOnDataUpdatedListener(
                (InputController ctrl, RaldaliaBundle bundle) -> received.add(bundle));

        mStandIn.handleLine("sensors distance=300 temperature=21.5");

        RaldaliaBundle bundle = received.poll(10, TimeUnit.SECONDS);
        assertEquals(Short.valueOf((short) 300), bundle.getShort("distance"));
        assertEquals(Float.valueOf(21.5f), bundle.getFloat("temperature"));
    }

    @Test
    public void sendDataReachesTheSimulatorKeepingEarlierValues() throws InterruptedException {
        RaldaliaDevice device = connect();
        RaldaliaBundle both = new RaldaliaBundle();
        both.putByte("left", (byte) 20);
        both.putByte("right", (byte) -20);
        RaldaliaBundle leftOnly = new RaldaliaBundle();
        leftOnly.putByte("left", (byte) 5);

        device.getOutputController("motors").sendData(both);
        Map<String, Object> message = mStandIn.nextSimMessage(10);
        assertEquals("motors", message.get("controller"));
        // The attributes are compared as text, so key order in the received map matters too.
        assertEquals("{left=20, right=-20}", String.valueOf(message.get("attributes")));
        device.getOutputController("motors").sendData(leftOnly);
        // Only left was sent, yet right=-20 is still expected. The output controller sends every
        // attribute, keeping earlier values for those not given.
        assertEquals("{left=5, right=-20}", String.valueOf(mStandIn.nextSimMessage(10).get("attributes")));
    }

    @Test
    public void ioControllerSendsAndReceivesItsAttributes() throws InterruptedException {
        RaldaliaDevice device = connect();
        // getControllers maps each name to its controller, so the arm one has to be cast to reach
        // both send and receive.
        IOController arm = (IOController) device.getControllers().get("arm");
        BlockingQueue<RaldaliaBundle> received = new ArrayBlockingQueue<>(1);
        arm.setOnDataUpdatedListener((IOController io, RaldaliaBundle bundle) -> received.add(bundle));

        RaldaliaBundle angle = new RaldaliaBundle();
        angle.putShort("angle", (short) -90);
        arm.sendData(angle);
        assertEquals("{angle=-90}", String.valueOf(mStandIn.nextSimMessage(10).get("attributes")));

        mStandIn.handleLine("arm angle=45");
        assertEquals(Short.valueOf((short) 45), received.poll(10, TimeUnit.SECONDS).getShort("angle"));
    }

    @Test
    public void disconnectOnEitherSideReachesTheDisconnectedListener() throws InterruptedException {
        // The first pass disconnects from the device side and the second from the simulator side.
        // The "disconnect" line drops every paired client, and each pass connects again on the
        // same server.
        for (boolean fromSimulator : new boolean[]{false, true}) {
            RaldaliaDevice device = connect();
            CountDownLatch disconnected = new CountDownLatch(1);
            device.setOnDeviceDisconnectedListener(d -> disconnected.countDown());

            if (fromSimulator) {
                mStandIn.handleLine("disconnect");
            } else {
                device.disconnect();
            }

            // await returns false if the listener has not fired within 10 seconds.
            assertTrue(disconnected.await(10, TimeUnit.SECONDS));
        }
    }
}
