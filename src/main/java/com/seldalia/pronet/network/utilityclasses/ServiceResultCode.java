/*
 * Names the integer status codes that replies carry, so callers compare a reply's status against
 * constants rather than bare numbers.
 */
package com.seldalia.pronet.network.utilityclasses;

/**
 * Status values of BaseResponse and the other replies. Callers also compare against two literal
 * codes that come back as HTTP errors: 2 (the service token is no longer valid, so the app clears
 * it and calls auth again) and 401 (the text in Data is shown to the user).
 */
public class ServiceResultCode {
    /**
     * A reply whose status equals 1 succeeded; 2, 3, 4 and 401 each mark a different failure.
     */
    public static final int SUCCESS = 1;
    /** The phone number cannot be used for phone login; the user is sent to the e-mail login. */
    public static final int FAILED_WITHPHONENUMBERLOGIN = 3;
    /** More than one account uses the phone number; the user is sent to the e-mail login. */
    public static final int FAILED_WITHDUPLICATE_PHONENUMBERLOGIN = 4;
}
