/*
 * Holds a device's controllers by name, built by a DeviceControllerFactory when a subclass calls
 * configureDevice, and a listener told when the device disconnects. Lookups cast the stored
 * controller to input or output. Subclasses supply disconnect, identity and firmware details and
 * call invokeDeviceDisconnected.
 */
package com.raldalia.platform.device;

import com.raldalia.platform.Configuration;
import com.raldalia.platform.ConfigurationController;
import com.raldalia.platform.RaldaliaException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for Raldalia devices.
 *
 */
public abstract class RaldaliaDevice {

    public interface Listener {
        void onDeviceDisconnected(RaldaliaDevice device);
    }

    private Map<String, Controller> mControllers = new HashMap<String, Controller>();
    private Listener mDeviceDisconnectListener;
    private DeviceControllerFactory mDeviceControllerFactory;

    public RaldaliaDevice(DeviceControllerFactory controllerFactory) {
        mDeviceControllerFactory = controllerFactory;
    }

    public InputController getInputController(String controllerName) {
        // Throws RuntimeException for an unknown name, and ClassCastException if the named
        // controller is not an InputController.
        return (InputController) getController(controllerName);
    }

    public OutputController getOutputController(String controllerName) {
        return (OutputController) getController(controllerName);
    }

    public Map<String, Controller> getControllers() {
        // Returns a new map on each call, so callers can add or remove entries without touching
        // this device's controllers; the controller objects themselves are shared.
        return new HashMap<String, Controller>(mControllers);
    }

    private Controller getController(String controllerName) {
        Controller c = mControllers.get(controllerName);
        if (c == null) {
            throw new RuntimeException("Unknown controller controller with name " + controllerName);
        }

        return c;
    }

    /**
     * Disconnect the Raldalia device.
     */
    public abstract void disconnect();

    public abstract String getProductId();

    public abstract String getFirmwareVersion();

    public abstract int getUniqueId();

    /**
     * Notify the device disconnected listener, if one is set.
     */
    protected void invokeDeviceDisconnected() {
        // With no listener set, the call does nothing.
        if (mDeviceDisconnectListener != null) {
            mDeviceDisconnectListener.onDeviceDisconnected(this);
        }
    }

    /**
     * Set on device disconnected listener.
     * @param listener device disconnected listener
     */
    public void setOnDeviceDisconnectedListener(Listener listener) {
        if (listener == null) {
            throw new RaldaliaException("Device disconnected listener can not be null");
        }

        mDeviceDisconnectListener = listener;
    }

    /**
     * Configure the controllers according to the given configuration.
     * @param configuration device configuration
     */
    protected void configureDevice(Configuration configuration) {
        String version = configuration.getVersion();
        // Only versions starting with 2. pass: 2.0 and 2.14 are accepted, while 1.3 and 20.1 throw
        // before any controller is built.
        if (!version.startsWith("2.")) {
            throw new RaldaliaException("Supporting device config 1.x, received: " + version);
        }

        List<ConfigurationController> configControllers = configuration.getControllers();
        for (ConfigurationController cc : configControllers) {
            Controller controller = mDeviceControllerFactory.makeController(cc, this);
            // Controllers are keyed by the name each one read from its configuration; a later
            // entry with the same name replaces the earlier one.
            mControllers.put(controller.getName(), controller);
        }
    }

}
