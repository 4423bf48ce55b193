package com.raldalia.platform.simulator;

import com.raldalia.platform.BundleExtender;
import com.raldalia.platform.ConfigurationController;
import com.raldalia.platform.device.IOController;
import com.raldalia.platform.device.RaldaliaBundle;
import com.raldalia.platform.device.RaldaliaDevice;

/**
 * Simulated IO controller
 */
class SimulatedIOController extends IOController implements SimulatedControllerMessageReceiver
{
    private final RaldaliaSimulatedDevice mDevice;

    SimulatedIOController(ConfigurationController configuration, RaldaliaDevice device)
    {
        super(configuration);
        // The factory always passes the simulated device, so this cast holds for controllers it
        // creates.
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
        // Merges new values into the controller's kept bundle so each send carries the full last
        // known state of every output.
        BundleExtender.extend(mBundle, dataBundle, getOutputAttributes());
        AppToSimMessage message = SimulatedDataSerializator.serializeData(getName(), mBundle, getOutputAttributes());
        // Dropped without notice if the device is not yet paired.
        mDevice.sendMessage(message);
    }

    @Override
    public void handleMessage(SimToAppMessage message)
    {
        RaldaliaBundle bundle = SimulatedDataSerializator.deserializeMessage(message);
        // Without a listener the decoded data is discarded.
        if(getOnDataUpdatedListener()!=null)
        {
            getOnDataUpdatedListener().onDataUpdated(this, bundle);
        }
    }
}
