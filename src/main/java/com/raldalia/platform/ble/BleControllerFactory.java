package com.raldalia.platform.ble;

import com.raldalia.platform.ConfigurationController;
import com.raldalia.platform.ble.communication.DeviceCommunication;
import com.raldalia.platform.device.Controller;
import com.raldalia.platform.device.DeviceControllerFactory;
import com.raldalia.platform.device.RaldaliaDevice;

/**
 * Factory for BleControllers. Each BLE controller should act as a wrapper for corresponding
 * shared controller with ability to send data over BLE.
 */
class BleControllerFactory implements DeviceControllerFactory {
    private DeviceCommunication mDeviceCommunication;

    public BleControllerFactory(DeviceCommunication deviceCommunication) {
        mDeviceCommunication = deviceCommunication;
    }
    /**
     * Create BLE version of Raldalia controller and return it.
     *
     * @param raldaliaDevice The Raldalia that will own controller.
     * @param configuration The configuration of controller.
     *
     * @return Controller that can send data over Bluetooth Low Energy.
     */
    @Override
    public Controller makeController(ConfigurationController configuration, RaldaliaDevice raldaliaDevice) {
        // Only "input", "output" and "io" are accepted, case-sensitive; any other direction,
        // including null, throws, null through the string switch. Input controllers get no
        // communication since they never write.
        String controllerType = configuration.getDirection();
        switch (controllerType) {
            case "input":
                return new BleInputController(configuration);
            case "output":
                return new BleOutputController(configuration, mDeviceCommunication);
            case "io":
                return new BleIOController(configuration, mDeviceCommunication);
            default:
                throw new RuntimeException("can't create ble controller of type " + controllerType);
        }
    }
}
