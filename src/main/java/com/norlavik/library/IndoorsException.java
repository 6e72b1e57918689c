package com.norlavik.library;

/**
 * An error reported by the Indoors service. It is carried under "error" in CLIENT_ERROR bundles,
 * so it must stay Serializable.
 */
public class IndoorsException extends Exception {

    private static final long serialVersionUID = 1L;

    public IndoorsException(String message) {
        super(message);
    }

    public IndoorsException(String message, Throwable cause) {
        super(message, cause);
    }
}
