package com.raldalia.platform.simulator;

import com.raldalia.platform.Configuration;

/**
 * A wrapper for a code from simulator that tells if connection to simulator was successful in pairedResponse message
 */
class PairedResponseMessage
{
    /**
     * Filled by Gson from the pairedResponse JSON; a missing isPaired key leaves it false, which
     * the device treats as a failed pairing.
     */
    private boolean isPaired;
    private Configuration productConfig;
    private String error;

    public boolean isPaired()
    {
        return isPaired;
    }

    public Configuration getConfiguration()
    {
        return productConfig;
    }

    public String getError()
    {
        return error;
    }
}
