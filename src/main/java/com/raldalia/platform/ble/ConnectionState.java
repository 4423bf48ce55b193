/*
 * Connection states with fixed integer codes 0 to 3, converted either way through getCode and get.
 */
package com.raldalia.platform.ble;

public enum ConnectionState {
    NOT_CONNECTED(0),
    CONNECTED(1),
    INITIALIZING(2),
    FAILED_TO_CONNECT(3);

    private int mCode;

    ConnectionState(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Reverse of getCode; any code outside 0 to 3 throws IllegalArgumentException instead of
     * returning null.
     */
    public static ConnectionState get(int code){
        switch (code) {
            case 0 : return NOT_CONNECTED;
            case 1 : return CONNECTED;
            case 2 : return INITIALIZING;
            case 3 : return FAILED_TO_CONNECT;
            default : throw new IllegalArgumentException("can't get connectionState with code " + code);
        }
    }
}
