/*
 * Public mutable fields filled directly by the caller; isJailBreak and mobileDeviceType default to
 * false and 0 when left unset, and the strings to null.
 */
package com.seldalia.pronet.network.request;

/**
 * Body of getCustomerInformation: logs the remembered e-mail user in again without a password.
 * The public field names are the JSON keys.
 */
public class AutoLoginRequest {
    public String email;
    public String deviceModel;
    public boolean isJailBreak;
    public String mobileDeviceNumber;
    public String deviceId;
    public int mobileDeviceType;
    public String systemVersion;
}
