package com.mellario.json;

/**
 * Json异常。
 */
public class JsonException extends Exception {
    /**
     * Only the Throwable constructor sets this, so getCause returns null for message-only
     * exceptions.
     */
    private Throwable cause;

    /**
     * Constructs a JSONException with an explanatory message.
     * @param message Detail about the reason for the exception.
     */
    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable t) {
        super(t.getMessage());
        this.cause = t;
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }
}
