package com.peltaro.assistbox.exception;

/**
 * The base exception for handling all mobile system related exceptions.
 *
 */
public class MobileSystemException extends RuntimeException {
    /**
     * Unchecked, so it can leave Callable.call() and other methods without a throws clause.
     */
    private static final long serialVersionUID = 866135974443756773L;

    /**
     * The exception code.
     */
    protected ErrorCode code;

    /**
     * The original exception.
     */
    protected Exception originalException;

    /**
     * The constructor
     *
     * @param code
     *            The exception code.
     * @param message
     *            The message of the exception.
     */
    public MobileSystemException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The constructor
     *
     * @param code
     *            The exception code.
     * @param message
     *            The message of the exception.
     * @param originalException
     *            The original exception.
     */
    public MobileSystemException(ErrorCode code, String message, Exception originalException) {
        super(message);
        this.code = code;
        // As in MobileBusinessException, the wrapped exception is not the cause, so getCause()
        // stays null.
        this.originalException = originalException;
    }

    /**
     * Get the exception code.
     *
     * @return The exception code.
     */
    public ErrorCode getCode() {
        return code;
    }
}
