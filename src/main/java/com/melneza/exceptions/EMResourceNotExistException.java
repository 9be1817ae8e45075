/*
 * Exception under EaseMobException for a resource that doesn't exist. The constructors take
 * nothing, a message, or a message plus a cause, which is attached through initCause.
 */
package com.melneza.exceptions;

/**
 * 资源不存在异常
 */
public class EMResourceNotExistException extends EaseMobException {
    private static final long serialVersionUID = 1L;

    public EMResourceNotExistException() {
    }

    public EMResourceNotExistException(String detailMessage) {
        super(detailMessage);
    }

    public EMResourceNotExistException(String detailMessage, Throwable throwable) {
        super(detailMessage);
        super.initCause(throwable);
    }

}
