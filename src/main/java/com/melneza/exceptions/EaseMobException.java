/*
 * A checked exception with a no-argument constructor and a message constructor.
 */
package com.melneza.exceptions;

/**
 * 服务端请求异常的父类
 */
public class EaseMobException extends Exception {
    private static final long serialVersionUID = 1L;

    public EaseMobException() {
    }

    public EaseMobException(String detailMessage) {
        super(detailMessage);
    }
}
