package com.raldalia.platform.simulator;

/**
 * Used for serializing data on app identification sent to simulator
 */
public class AppIdentifyMessage
{
    /**
     * Field names are the JSON keys Gson writes, so renaming a field changes the message the
     * simulator receives.
     */
    private String clientId;
    private String projectVersionId;
    private String sdkVersion;

    public AppIdentifyMessage(String clientId, String projectVersionId, String sdkVersion)
    {
        this.clientId = clientId;
        this.projectVersionId = projectVersionId;
        this.sdkVersion = sdkVersion;
    }
}
