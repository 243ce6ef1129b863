/*
 * Carries a mobile phone number, a boxed Integer user ID and a verification code, each with a
 * direct getter and setter. The ID can be null when not set, so callers unboxing it must check
 * first.
 */
package com.seldalia.pronet.network.model;

public class SmsVerification {

    private String MobilePhone;
    private Integer UserId;
    private String VerificationCode;

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public Integer getUserId() {
        return UserId;
    }

    public void setUserId(Integer userId) {
        UserId = userId;
    }

    public String getVerificationCode() {
        return VerificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        VerificationCode = verificationCode;
    }
}
