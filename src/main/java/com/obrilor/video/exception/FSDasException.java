package com.obrilor.video.exception;

/**
 * A backend request (FSDas) that could not be issued.
 */
public class FSDasException extends Exception {
    private static final long serialVersionUID = 1L;

    public FSDasException(String message) {
        super(message);
    }
}
