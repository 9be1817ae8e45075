/*
 * Exception under EaseMobException for a server that can't be reached. The constructors take
 * nothing, a message, or a message plus a cause, which is attached through initCause.
 */
package com.melneza.exceptions;

/**
 * 服务器无法连接异常
 */
public class EMNetworkUnconnectedException extends EaseMobException {
    private static final long serialVersionUID = 1L;

    public EMNetworkUnconnectedException() {
    }

    public EMNetworkUnconnectedException(String detailMessage) {
        super(detailMessage);
    }

    public EMNetworkUnconnectedException(String detailMessage, Throwable throwable) {
        super(detailMessage);
        super.initCause(throwable);
    }

}
