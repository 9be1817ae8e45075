// Stand-in for the Aliyun OSS Android SDK 1.x, which no registry serves: a bucket, here a local folder.
package com.alibaba.sdk.android.oss.storage;

import java.io.File;

public class OSSBucket {

	final File folder;

	public OSSBucket(File folder) {
		this.folder = folder;
	}
}
