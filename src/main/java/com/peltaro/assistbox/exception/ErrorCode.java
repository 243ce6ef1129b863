package com.peltaro.assistbox.exception;

/**
 * The mobile codes for exceptions occur at mobile side.
 *
 */
public enum ErrorCode {
    /**
     * Unknown business exception code, used when catching unknown business exceptions from other
     * modules.
     */
    MBE0000,

    /**
     * Socket is not connected exception
     */
    MBE0001,

    /**
     * Unknown system exception code, used when catching system related exceptions or any
     * unpredictable exceptions in mobile engine.
     */
    MSE0000,

    /**
     * Error sending request exception code, used when catching HttpRequest exceptions.
     */
    MSE0001
}
