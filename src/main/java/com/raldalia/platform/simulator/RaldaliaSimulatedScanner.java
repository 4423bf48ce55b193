package com.raldalia.platform.simulator;

import android.util.Log;

import com.raldalia.platform.device.ScanListener;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to search devices without user interaction for debugging purpose
 */
public class RaldaliaSimulatedScanner
{
    private static final String TAG = "RaldaliaSimulatedScanner";

    //Default address for simulator server
    private static final String DEFAULT_SIMULATOR_ADDRESS = "https://sim.devicehub.example";

    //Event emitted by socket.io when socket is connected to server
    private static final String SOCKET_EVENT_CONNECT = "connect";

    /**
     * Lazily created and not synchronized, so concurrent first calls could build two scanners.
     */
    private static RaldaliaSimulatedScanner sScanner;
    private String mSimulatorAddress;
    private List<RaldaliaSimulatedDevice> mWaitingForPair;
    private ScanListener mListener;

    private RaldaliaSimulatedScanner()
    {
        mWaitingForPair = new ArrayList<>();
    }

    /**
     * Returns instance of scanner
     */
    public static RaldaliaSimulatedScanner getScanner()
    {
        if (sScanner == null)
            sScanner = new RaldaliaSimulatedScanner();

        return sScanner;
    }

    /**
     * Same as {@link #connect(String, String, ScanListener)}, but uses default URL for simulator.
     *
     * @param projectVersionId
     * @param listener
     */
    public void connect(final String projectVersionId, ScanListener listener)
    {
        connect(projectVersionId, DEFAULT_SIMULATOR_ADDRESS, listener);
    }

    /**
     * Attempts to connect to simulated device and reports result to calling
     *
     * @param projectVersionId Project version id used by simulated device
     * @param simulatorAddress URL for simulator
     * @param listener         A callback that is triggered once connection with simulated product is attempted
     */
    public void connect(final String projectVersionId, String simulatorAddress, ScanListener listener)
    {
        if (projectVersionId == null || simulatorAddress == null || listener == null)
            throw new IllegalArgumentException("projectVersionId == null || simulatorAddress == null || callback == null");

        mSimulatorAddress = simulatorAddress;
        // Replaces any earlier listener, so only the latest connect call is notified of any
        // pairing.
        mListener = listener;

        try
        {
            IO.Options options = new IO.Options();
            // A dropped connection is final; the disconnect handler tears down the device instead
            // of retrying.
            options.reconnection = false;
            // A fresh manager per call keeps each simulated device on its own connection.
            options.forceNew = true;
            //Connect to simulator socket
            final Socket socket = IO.socket(mSimulatorAddress, options);
            // The device is built only after the connect event, since it emits its identify
            // message in the constructor.
            socket.on(SOCKET_EVENT_CONNECT, new Emitter.Listener()
            {
                @Override
                public void call(Object... args)
                {
                    //Create a simulated device, set callback to notify when actually paired with simulator
                    RaldaliaSimulatedDevice simulatedDevice = new RaldaliaSimulatedDevice(
                            projectVersionId,
                            socket,
                            mDeviceConnectedCallback);
                    //Wait for response from simulator to pair with simulated device
                    mWaitingForPair.add(simulatedDevice);
                    // Logged on the socket thread; pairing has not happened yet.
                    Log.d(TAG, "Connected to Simulator project version " + projectVersionId + ", waiting for pairing...");
                }
            });
            // Returns at once; success is only reported later through the listener.
            socket.connect();
        } catch (URISyntaxException e)
        {
            throw new RuntimeException(e.getMessage(), e.getCause());
        }
    }

    /**
     * Called when device is paired with simulator and have a predefined configuration
     */
    private RaldaliaSimulatedDevice.Callback mDeviceConnectedCallback = new RaldaliaSimulatedDevice.Callback()
    {
        @Override
        public void onPairedWithSimulator(RaldaliaSimulatedDevice product)
        {
            //Remove simulated object from 'waiting for pair' queue and notify scanner successful connection
            int waitingProductIndex = mWaitingForPair.indexOf(product);
            // indexOf and remove use object identity unless the device overrides equals.
            if (waitingProductIndex == -1)
                throw new RuntimeException("Pair with product that was not waiting to be paired. Product " + product);
            mWaitingForPair.remove(product);
            onProductConnected(product);
        }
    };

    /**
     * Notifies listener that device connection was successful
     *
     * @param pairedDevice
     */
    private void onProductConnected(final RaldaliaSimulatedDevice pairedDevice)
    {
        // Null only before any connect call, since connect rejects a null listener.
        if (mListener != null)
        {
            mListener.onDeviceConnected(pairedDevice);
        }
    }
}
