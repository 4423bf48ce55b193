package com.raldalia.platform.simulator;

import com.raldalia.platform.BundleExtender;
import com.raldalia.platform.ConfigurationController;
import com.raldalia.platform.device.OutputController;
import com.raldalia.platform.device.RaldaliaBundle;
import com.raldalia.platform.device.RaldaliaDevice;

/**
 * Simulated output controller
 */
class SimulatedOutputController extends OutputController
{
    private final RaldaliaSimulatedDevice mDevice;

    SimulatedOutputController(ConfigurationController configuration, RaldaliaDevice device)
    {
        super(configuration);
        // Cast holds when built by the simulated factory; any other device type throws here.
        mDevice = (RaldaliaSimulatedDevice) device;
    }

    /**
     * This method uses inherited method from Controller to compose bundle then sends that bundle
     * to the simulator.
     *
     * @param dataBundle bundle with data that should be sent to the simulator
     */
    @Override
    public void sendData(RaldaliaBundle dataBundle)
    {
        // Values not in dataBundle keep their earlier value in mBundle and are resent.
        BundleExtender.extend(mBundle, dataBundle, getOutputAttributes());
        AppToSimMessage message = SimulatedDataSerializator.serializeData(getName(), mBundle, getOutputAttributes());
        mDevice.sendMessage(message);
    }
}
