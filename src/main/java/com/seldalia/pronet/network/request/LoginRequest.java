/*
 * Public fields filled by the caller; the device fields are the same as in AutoLoginRequest, with
 * a password added.
 */
package com.seldalia.pronet.network.request;

/**
 * E-mail and password login. The public field names are the JSON keys.
 */
public class LoginRequest {
    public String email;
    public String password;
    public String deviceModel;
    public boolean isJailBreak;
    public String mobileDeviceNumber;
    public String deviceId;
    public int mobileDeviceType;
    public String systemVersion;
}
