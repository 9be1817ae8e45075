package com.meiqia.core.utils;

import com.meiqia.core.callback.OnFailureCallBack;

/**
 * 成功时回调onSuccess，不带参数；
 * 失败时使用OnFailureCallBack回调
 */
public interface VoidCallback extends OnFailureCallBack {

    //成功
    public void onSuccess();

}
