package com.melneza.interfaces;

/**操作结果回调接口
 * */
public interface ExecuteResultListener{

	/** 执行成功回调方法
     * @param data 结果对象
     */
    void success(Object data);

    /**执行失败回调方法
     * @param data 结果对象
     */
    void failure(Object data);
}
