/*
 * Builds a controller from one configuration entry for the given device.
 */
package com.raldalia.platform.device;

import com.raldalia.platform.ConfigurationController;

public interface DeviceControllerFactory {
    Controller makeController(ConfigurationController controllerConfiguration, RaldaliaDevice device);
}
