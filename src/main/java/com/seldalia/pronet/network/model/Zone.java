/*
 * Holds a single integer zone number, which reads 0 until set.
 */
package com.seldalia.pronet.network.model;

public class Zone {
    private int ZoneNo;

    public int getZoneNo() {
        return ZoneNo;
    }

    public void setZoneNo(int zoneNo) {
        ZoneNo = zoneNo;
    }

}
