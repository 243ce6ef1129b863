/*
 * Holds the customer, one city ID shared by all the references, and the list of entered
 * references.
 */
package com.seldalia.pronet.network.request;

import com.seldalia.pronet.network.model.EnteredReference;

import java.util.ArrayList;

/**
 * Adds references given by the customer.
 * Field names are the JSON keys.
 */
public class SetReferenceRequest {
    private long UserId;
    private long CityId;
    private ArrayList<EnteredReference> References;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setCityId(long cityId) {
        CityId = cityId;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show in the request.
     */
    public void setReferences(ArrayList<EnteredReference> references) {
        References = references;
    }
}
