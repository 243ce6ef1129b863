/*
 * Pairs a city ID with its name, with plain accessors; the ID is boxed and may be null.
 */
package com.seldalia.pronet.network.model;

public class City {
    private  Long CityID ;
    private  String CityName ;

    public Long getCityID() {
        return CityID;
    }

    public void setCityID(Long cityID) {
        CityID = cityID;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }
}
