/*
 * Same as UpdateMailSignalRequest without a partition: customer ID, setting ID and the on/off
 * flag, which getConfigSet reads back.
 */
package com.seldalia.pronet.network.request;

/**
 * Turns one push notification setting on or off.
 * Field names are the JSON keys.
 */
public class UpdateSignalRequest {
    private long UserId;
    private long ConfigID;
    private boolean ConfigSet;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setConfigID(long configID) {
        ConfigID = configID;
    }

    public void setConfigSet(boolean configSet) {
        ConfigSet = configSet;
    }

    public boolean getConfigSet() {
        return ConfigSet;
    }
}
