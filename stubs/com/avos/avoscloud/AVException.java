/* Stand-in for the cloud SDK's AVException: the error that the in-process store gives its callbacks. */
package com.avos.avoscloud;

public class AVException extends Exception {
    static final int OTHER_CAUSE = -1;
    static final int OBJECT_NOT_FOUND = 101;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }
}
