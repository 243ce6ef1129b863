/*
 * Holds a configuration's ID, set flag, type ID and user ID with plain accessors. It extends
 * JSONObject, but the values sit in private fields that the setters never put into the inherited
 * map.
 */
package com.seldalia.pronet.network.model;

import org.json.JSONObject;

public class Configuration extends JSONObject {
    private long ConfigID;
    private boolean ConfigSet;
    private long ConfigTypeID;
    /**
     * Primitive, like the other numeric fields here, so it reads as 0 when unset.
     */
    private long OIMUserID;

    public long getConfigID() {
        return ConfigID;
    }

    public void setConfigID(long configID) {
        ConfigID = configID;
    }

    public boolean isConfigSet() {
        return ConfigSet;
    }

    public void setConfigSet(boolean configSet) {
        ConfigSet = configSet;
    }

    public long getConfigTypeID() {
        return ConfigTypeID;
    }

    public void setConfigTypeID(long configTypeID) {
        ConfigTypeID = configTypeID;
    }

    public long getOIMUserID() {
        return OIMUserID;
    }

    public void setOIMUserID(long OIMUserID) {
        this.OIMUserID = OIMUserID;
    }
}
