// Stand-in for the Aliyun OSS Android SDK 1.x, which no registry serves: hands out the one object-storage service.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

	private static final OSSService SERVICE = new OSSService();

	public static OSSService getService() {
		return SERVICE;
	}
}
