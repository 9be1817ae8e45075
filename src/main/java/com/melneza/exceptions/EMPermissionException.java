/*
 * Exception under EaseMobException for an operation without permission. The constructors take
 * nothing, a message, or a message plus a cause, which is set through initCause.
 */
package com.melneza.exceptions;

/**
 * 无操作权限
 */
public class EMPermissionException extends EaseMobException {
    private static final long serialVersionUID = 1L;

    public EMPermissionException() {
    }

    public EMPermissionException(String detailMessage) {
        super(detailMessage);
    }

    public EMPermissionException(String detailMessage, Throwable throwable) {
        super(detailMessage);
        super.initCause(throwable);
    }

}
