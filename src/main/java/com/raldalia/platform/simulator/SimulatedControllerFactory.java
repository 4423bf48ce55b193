/*
 * Chooses the simulated controller class from a controller configuration's direction. The output
 * and io kinds keep the device so that they can send through its socket.
 */
package com.raldalia.platform.simulator;

import com.raldalia.platform.ConfigurationController;
import com.raldalia.platform.device.Controller;
import com.raldalia.platform.device.DeviceControllerFactory;
import com.raldalia.platform.device.RaldaliaDevice;

/**
 * Simulated controller factory
 */
class SimulatedControllerFactory implements DeviceControllerFactory
{
    @Override
    public Controller makeController(ConfigurationController configuration, RaldaliaDevice simulatedDevice)
    {
        // Direction strings are case sensitive; any other value throws, and a null direction
        // throws NullPointerException.
        String controllerType = configuration.getDirection();
        switch (controllerType)
        {
            case "output":
                // The device passed in must be a RaldaliaSimulatedDevice, because the output and
                // io controllers cast it.
                return new SimulatedOutputController(configuration, simulatedDevice);
            case "input":
                // Input controllers get no device; they only receive messages that the device
                // routes to them.
                return new SimulatedInputController(configuration);
            case "io":
                return new SimulatedIOController(configuration, simulatedDevice);
            default:
                throw new RuntimeException("can't create simulated controller of type " + controllerType);
        }
    }
}
