// Stand-in for the platform core module: the platform's error codes.
package com.garnedor.hussar.platform.core.constants.enums;

public enum ExceptionCodeEnum {

    UNKNOWN_AUTHENTICATION_EXCEPTION(401);

    private final int code;

    ExceptionCodeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
