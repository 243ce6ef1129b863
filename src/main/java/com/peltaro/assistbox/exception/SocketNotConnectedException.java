package com.peltaro.assistbox.exception;

/**
 * Warning raised when the socket is not connected
 *
 */
public class SocketNotConnectedException extends MobileBusinessException{
    /**
     * The constructor
     * @param message The custom error message
     */
    public SocketNotConnectedException(String message) {
        // Always MBE0001 with type WARN, unlike the default ERROR.
        super(ErrorCode.MBE0001, ExceptionType.WARN, message);
    }
}
