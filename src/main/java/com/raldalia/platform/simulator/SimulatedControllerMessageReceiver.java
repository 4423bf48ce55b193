package com.raldalia.platform.simulator;

/**
 * Used to notify simulated controller when a message from simulator arrives
 */
interface SimulatedControllerMessageReceiver
{
    /**
     * Called on the socket event thread with the already decoded message.
     */
    void handleMessage(SimToAppMessage message);
}
