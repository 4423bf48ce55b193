/*
 * Stands in for a physical device over a socket.io connection. The constructor registers its
 * listeners and then emits an identify message. A pairedResponse moves the state from
 * WAITING_PAIRING to PAIRED, configures the device from the returned configuration and tells the
 * callback. Each appMessage is routed to the controller named in it, and controller output goes
 * out as simMessage only once paired. A disconnect event closes the socket and reports the
 * disconnect.
 */
package com.raldalia.platform.simulator;

import android.os.Build;

import com.google.gson.Gson;
import com.raldalia.platform.device.RaldaliaDevice;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simulated RaldaliaDevice, which communicates via a web socket
 */
class RaldaliaSimulatedDevice extends RaldaliaDevice
{
    //Names of socket events and messages
    private static final String EVENT_PAIRED_RESPONSE = "pairedResponse";
    private static final String EVENT_APP_MESSAGE = "appMessage";
    private static final String EVENT_SIM_MESSAGE = "simMessage";
    private static final String EVENT_APP_IDENTIFY = "appIdentifyMessage";
    private static final String EVENT_DISCONNECT = "disconnect";

    //SDK version
    private static final String RALDALIA_SDK_VERSION = "Raldalia Android SDK V3.0.0";

    private final Socket mSocket;
    private final String mProjectVersion;
    private final Callback mCallback;
    private Gson mGson;

    /**
     * Written by the pairing listener and read by sendMessage, which drops messages until it is
     * PAIRED.
     */
    private SimulatedDeviceState mCurrentState;

    interface Callback
    {
        void onPairedWithSimulator(RaldaliaSimulatedDevice product);
    }

    private enum SimulatedDeviceState
    {
        WAITING_PAIRING,
        PAIRED
    }

    RaldaliaSimulatedDevice(String projectVersionId, Socket socket, Callback callback)
    {
        super(new SimulatedControllerFactory());
        mGson = new Gson();
        mCurrentState = SimulatedDeviceState.WAITING_PAIRING;
        mSocket = socket;
        mCallback = callback;
        mProjectVersion = projectVersionId;
        // Listeners are registered before the identify message is emitted, so an early
        // pairedResponse still finds its handler.
        registerToWebSocketEvents(mSocket);
        identifyToSimulator(projectVersionId);
    }

    private void registerToWebSocketEvents(Socket socket)
    {
        socket.on(EVENT_PAIRED_RESPONSE, mPairedResponseHandler);
        socket.on(EVENT_APP_MESSAGE, mAppMessageHandler);
        socket.on(EVENT_DISCONNECT, mDisconnectHandler);
    }

    private Emitter.Listener mPairedResponseHandler = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            // The first event argument must be a JSON object; anything else fails the cast.
            JSONObject object = (JSONObject) args[0];
            Gson gson = new Gson();
            PairedResponseMessage message = gson.fromJson(object.toString(), PairedResponseMessage.class);
            if (message.isPaired())
            {
                // State and configuration are set before the callback runs, so the device handed
                // over can already send.
                mCurrentState = SimulatedDeviceState.PAIRED;
                //Configure device with configuration loaded from simulator
                configureDevice(message.getConfiguration());
                mCallback.onPairedWithSimulator(RaldaliaSimulatedDevice.this);
            } else
            {
                // A refused pairing throws out of the listener and leaves the state at
                // WAITING_PAIRING.
                throw new RuntimeException("Device was unable to pair with simulator " + message.getError());
            }
        }
    };

    private Emitter.Listener mAppMessageHandler = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            JSONObject object = (JSONObject) args[0];
            // The controller is looked up by the name in the message. SimulatedOutputController
            // does not implement SimulatedControllerMessageReceiver, so a message naming an output
            // controller fails the cast below.
            SimToAppMessage message = mGson.fromJson(object.toString(), SimToAppMessage.class);
            ((SimulatedControllerMessageReceiver) getControllers().get(message.getControllerName())).handleMessage(message);

        }
    };

    private Emitter.Listener mDisconnectHandler = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            // A server-side disconnect takes the same path as a local one: close the socket, then
            // notify.
            disconnect();
        }
    };

    /**
     * Sends app data to simulator to identify itself and get configuration JSON
     *
     * @param projectVersionId project version id used by simulated device
     */
    private void identifyToSimulator(String projectVersionId)
    {
        // The device model is sent as the clientId field.
        AppIdentifyMessage message = new AppIdentifyMessage(Build.MODEL,
                projectVersionId,
                RALDALIA_SDK_VERSION);

        Gson gson = new Gson();
        try
        {
            JSONObject object = new JSONObject(gson.toJson(message));
            mSocket.emit(EVENT_APP_IDENTIFY, object);

        } catch (JSONException e)
        {
            throw new RuntimeException(e.getMessage(), e.getCause());
        }

    }

    /**
     * Sends a message to simulator
     *
     * @param message message that is meant to be sent
     */
    void sendMessage(AppToSimMessage message)
    {
        // Before pairing, messages are dropped rather than queued.
        if(mCurrentState == SimulatedDeviceState.PAIRED)
        {
            String jsonMessage = new Gson().toJson(message);
            try
            {
                // The Gson output is parsed back into a JSONObject, so it is emitted as a JSON
                // object rather than a string.
                JSONObject object = new JSONObject(jsonMessage);
                mSocket.emit(EVENT_SIM_MESSAGE, object);

            } catch (JSONException e)
            {
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    @Override
    public String getFirmwareVersion()
    {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public int getUniqueId()
    {
        // Every simulated device reports the same unique id, 0.
        return 0;
    }

    @Override
    public String getProductId()
    {
        // The project version id serves as the product id.
        return mProjectVersion;
    }

    @Override
    public void disconnect()
    {
        mSocket.close();
        // The socket is closed before listeners hear of the disconnect.
        super.invokeDeviceDisconnected();
    }
}
