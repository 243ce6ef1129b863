package com.peltaro.assistbox.exception;

/**
 * A MobileBusinessException has type ERROR unless its three-argument constructor sets another.
 */
public enum ExceptionType {
    /**
     * Error based exception
     */
    ERROR,

    /**
     * Warning based exception
     */
    WARN
}
