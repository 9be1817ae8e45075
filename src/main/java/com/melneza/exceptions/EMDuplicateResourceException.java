/*
 * Exception under EaseMobException for a resource that already exists. The constructors take
 * nothing, a message, or a message plus a cause, which is attached through initCause.
 */
package com.melneza.exceptions;

/**
 * 资源已存在异常
 */
public class EMDuplicateResourceException extends EaseMobException {
    private static final long serialVersionUID = 1L;

    public EMDuplicateResourceException() {
    }

    public EMDuplicateResourceException(String detailMessage) {
        super(detailMessage);
    }

    public EMDuplicateResourceException(String detailMessage, Throwable throwable) {
        super(detailMessage);
        super.initCause(throwable);
    }

}
