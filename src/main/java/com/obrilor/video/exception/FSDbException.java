package com.obrilor.video.exception;

/**
 * A failed database operation of a DAO.
 */
public class FSDbException extends Exception {
    private static final long serialVersionUID = 1L;

    public FSDbException(String message) {
        super(message);
    }
}
