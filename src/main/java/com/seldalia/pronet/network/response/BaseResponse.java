/*
 * Holds the reply fields that Gson fills from the JSON body. There are no setters, so values come
 * only from parsing. With default Gson naming the capitalised field names are the JSON keys, so
 * renaming one stops it being filled.
 */
package com.seldalia.pronet.network.response;

/**
 * Reply envelope of every service call. Status is compared with ServiceResultCode; 401 and 2 come
 * back as HTTP errors whose body is read with RetrofitError.getBodyAs(BaseResponse.class).
 * Message is the text shown to the user. Data is text here: on 401 it is the message shown to the
 * user, and some calls return a code in it (requestMemberRegistration returns
 * "RefNumber:..#ControlNumber:..", mobilePhoneChanging the confirmation code). The other response
 * classes carry the same Status and Message with a typed Data.
 */
public class BaseResponse {
    /**
     * A reply without a Status key leaves this int at 0.
     */
    private int Status;
    private String Message;
    /**
     * Null when the reply has no Data key.
     */
    private String Data;

    public int getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public String getData() {
        return Data;
    }
}
