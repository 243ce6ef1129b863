/*
 * Holds one configuration entry (config ID, set flag, type ID, user ID, name and type) with plain
 * accessors. It has the same fields as Configuration plus Name and Type, and like it extends
 * JSONObject.
 */
package com.seldalia.pronet.network.model;

import org.json.JSONObject;

public class ApplicationSignal extends JSONObject {
    /**
     * The values live only in these private fields. The setters never call put on the inherited
     * JSONObject, so its own lookups and toString do not contain them.
     */
    private long ConfigID;
    private boolean ConfigSet;
    private long ConfigTypeID;
    private String  Name;
    private long OIMUserID;
    private String  Type;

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

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public long getOIMUserID() {
        return OIMUserID;
    }

    public void setOIMUserID(long OIMUserID) {
        this.OIMUserID = OIMUserID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
