// Stand-in for the Aliyun OSS Android SDK 1.x, which no registry serves: connection settings (kept, unused by the
// local-folder storage).
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

	private int connectTimeout;
	private int socketTimeout;
	private int maxConnections;
	private int maxConcurrentTaskNum;

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public void setMaxConcurrentTaskNum(int maxConcurrentTaskNum) {
		this.maxConcurrentTaskNum = maxConcurrentTaskNum;
	}
}
