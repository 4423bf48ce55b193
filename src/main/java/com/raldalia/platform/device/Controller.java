package com.raldalia.platform.device;

import com.raldalia.platform.ConfigurationController;

public class Controller {
    private String mControllerName;

    /**
     * The name is read once here and used as the controller's key in RaldaliaDevice.
     */
    public Controller(ConfigurationController configuration) {
        mControllerName = configuration.getName();
    }

    public String getName() {
        return mControllerName;
    }
}
