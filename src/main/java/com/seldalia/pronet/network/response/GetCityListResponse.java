/*
 * Gson fills this holder from the getCityList reply.
 */
package com.seldalia.pronet.network.response;

import com.seldalia.pronet.network.model.City;

import java.util.ArrayList;

/**
 * Cities offered when a reference is added. Data is public because a caller reads the field directly.
 * Same Status as BaseResponse, with a typed Data; the Message of the reply is not used.
 */
public class GetCityListResponse {
    private int Status;
    /**
     * The field and getData return the same list object, so a change made through either one is
     * seen by both.
     */
    public ArrayList<City> Data;

    public int getStatus() {
        return Status;
    }

    public ArrayList<City> getData() {
        return Data;
    }
}
