package com.raldalia.platform;

/* TODO: further categorize specific errors in order to provide more granular reaction */

public class RaldaliaException extends RuntimeException {
    /**
     * Unchecked, so callers are not forced to catch it.
     */
    public RaldaliaException(String detailMessage) {
        super(detailMessage);
    }

    public RaldaliaException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
