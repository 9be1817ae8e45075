/*
 * Exception under EaseMobException for a failed account check. The constructors take nothing, a
 * message, or a message plus a cause, which is attached through initCause.
 */
package com.melneza.exceptions;

/**
 * 账号密码验证失败异常
 */
public class EMAuthenticationException extends EaseMobException {
    private static final long serialVersionUID = 1L;

    public EMAuthenticationException() {
    }

    public EMAuthenticationException(String detailMessage) {
        super(detailMessage);
    }

    public EMAuthenticationException(String detailMessage, Throwable throwable) {
        super(detailMessage);
        super.initCause(throwable);
    }

}
