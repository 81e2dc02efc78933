/* Stand-in for the cloud SDK's AVException: the error that the in-process store gives its callbacks. */
package com.avos.avoscloud;

public class AVException extends Exception {
    static final int OTHER_CAUSE = -1;
    static final int OBJECT_NOT_FOUND = 101;

    public AVException(int code, String message) {
        super(code + ": " + message);
    }
}
