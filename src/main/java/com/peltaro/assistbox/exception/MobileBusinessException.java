package com.peltaro.assistbox.exception;

/**
 * The base exception for handling all mobile business related exceptions. For example, property
 * value not valid exception.
 *
 */
public abstract class MobileBusinessException extends Exception {
    /**
     * Keep this value fixed; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -6670305761757930347L;

    /**
     * The exception code.
     */
    protected ErrorCode code;

    /**
     * The type of exception
     */
    protected ExceptionType type = ExceptionType.ERROR;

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
    public MobileBusinessException(ErrorCode code, ExceptionType type, String message) {
        // This is the only constructor that sets type; the others leave the default ERROR.
        super(message);
        this.code = code;
        this.type = type;
    }

    /**
     * The constructor
     *
     * @param code
     *            The exception code.
     * @param message
     *            The message of the exception.
     */
    public MobileBusinessException(ErrorCode code, String message) {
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
    public MobileBusinessException(ErrorCode code, String message, Exception originalException) {
        super(message);
        this.code = code;
        // The wrapped exception is only stored in a field and not passed to super, so getCause()
        // returns null.
        this.originalException = originalException;
    }

    /**
     * Get the exception code.
     *
     * @return The exception code.
     */
    public ErrorCode getCode() {
        // Null if the caller passed a null code; it is never checked.
        return code;
    }

    /**
     * Returns the ExceptionType
     * @return The type of exception
     */
    public ExceptionType getType() {
        return type;
    }
}
