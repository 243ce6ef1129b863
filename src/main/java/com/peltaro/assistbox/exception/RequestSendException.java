package com.peltaro.assistbox.exception;

/**
 * This class handles the exceptions related to http request service
 *
 */
public class RequestSendException extends MobileSystemException{
    /**
     * The constructor
     * @param message The custom error message
     */
    public RequestSendException(String message) {
        // Always carries MSE0001. HttpRequestUtil throws it for every failed, non-2xx or
        // unclosable request.
        super(ErrorCode.MSE0001, message);
    }
}
