package com.velrito.trade.util;

/**
 * Wraps an ObvaNiaResult; the exception message is copied from the result's message at
 * construction.
 */
public class ObvaNiaException extends Exception {
    ObvaNiaResult mResult;

    /**
     * Create an ObvaNiaException with the specified response code.
     * @param response response code that the exception signifies
     * @param message custom exception message
     */
    public ObvaNiaException(int response, String message) {
        this(new ObvaNiaResult(response, message));
    }

    /**
     * Create an ObvaNiaException with the specified response code and inner exception.
     * @param response response code that the exception signifies
     * @param message custom exception message
     * @param cause inner exception to report
     */
    public ObvaNiaException(int response, String message, Exception cause) {
        this(new ObvaNiaResult(response, message), cause);
    }

    /**
     * Create an ObvaNiaException with a {@link ObvaNiaResult}.
     * @param r ObvaNiaResult to report
     */
    public ObvaNiaException(ObvaNiaResult r) {
        this(r, null);
    }

    /**
     * Create an ObvaNiaException with a {@link ObvaNiaResult} and inner exception.
     * @param r ObvaNiaResult to report
     * @param cause inner exception to report
     */
    public ObvaNiaException(ObvaNiaResult r, Exception cause) {
        // r must not be null, since r.getMessage() is evaluated in the super call before the field
        // is assigned.
        super(r.getMessage(), cause);
        mResult = r;
    }

    /** Returns the {@link ObvaNiaResult} associated with this exception. */
    public ObvaNiaResult getResult() { return mResult; }
}
