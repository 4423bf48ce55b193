/*
 * Receives simulator data for an input-only controller. Each message routed to it is turned into a
 * bundle and passed to the data-updated listener; when no listener is set, the message is dropped.
 */
package com.raldalia.platform.simulator;

import com.raldalia.platform.ConfigurationController;
import com.raldalia.platform.device.InputController;
import com.raldalia.platform.device.RaldaliaBundle;

/**
 * Simulated input controller
 */
class SimulatedInputController extends InputController implements SimulatedControllerMessageReceiver
{
    SimulatedInputController(ConfigurationController configuration)
    {
        super(configuration);
    }

    @Override
    public void handleMessage(SimToAppMessage message)
    {
        RaldaliaBundle bundle = SimulatedDataSerializator.deserializeMessage(message);
        if(getOnDataUpdatedListener()!=null)
        {
            getOnDataUpdatedListener().onDataUpdated(this, bundle);
        }
    }
}
