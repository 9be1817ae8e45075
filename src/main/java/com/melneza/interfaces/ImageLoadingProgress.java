/*
 * Callback that reports image-loading progress to a listener as a float.
 */
package com.melneza.interfaces;

/**
 * 自定义加载图片进度监听
 */
public interface ImageLoadingProgress {

    public void onProgressChanged(float progress);
}
