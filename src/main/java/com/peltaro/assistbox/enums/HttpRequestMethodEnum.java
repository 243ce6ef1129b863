/*
 * Supplies the HTTP verb strings that HttpRequestUtil passes to setRequestMethod.
 */
package com.peltaro.assistbox.enums;

public enum HttpRequestMethodEnum {
    GET("GET"), POST("POST");

    private String name;

    HttpRequestMethodEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
