/*
 * Public fields set by the caller: the phone number, an app type and the same device details as
 * the other login bodies.
 */
package com.seldalia.pronet.network.request;

/**
 * Login with the GSM number; the SMS code is asked for afterwards. The public field names are the
 * JSON keys. userId is not set by the app, so it is sent as null.
 */
public class LoginWithPhoneNumberRequest {
    public String mobilePhone;
    public Long userId;
    /**
     * Primitive, so it is sent as 0 unless the caller sets it.
     */
    public int loginAppType;
    public String deviceModel;
    public boolean isJailBreak;
    public String mobileDeviceNumber;
    public String deviceId;
    public int mobileDeviceType;
    public String systemVersion;
}
