// Stand-in for the Aliyun OSS Android SDK 1.x, which no registry serves: the storage is a local folder, set by the
// JVM system property "gztwoa.oss.dir" (default: "oss" in the app's files folder), with one subfolder per bucket.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSService {

	private Context context;
	// Host, signing and connection settings are kept as given; a local folder needs none of them.
	private String hostId;
	private AuthenticationType authenticationType;
	private TokenGenerator tokenGenerator;
	private ClientConfiguration clientConfiguration;

	OSSService() {
	}

	public void setApplicationContext(Context context) {
		this.context = context;
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setAuthenticationType(AuthenticationType authenticationType) {
		this.authenticationType = authenticationType;
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
		this.tokenGenerator = tokenGenerator;
	}

	public void setClientConfiguration(ClientConfiguration clientConfiguration) {
		this.clientConfiguration = clientConfiguration;
	}

	public OSSBucket getOssBucket(String bucketName) {
		String dir = System.getProperty("gztwoa.oss.dir");
		File root = dir != null ? new File(dir) : new File(context.getFilesDir(), "oss");
		return new OSSBucket(new File(root, bucketName));
	}

	public OSSFile getOssFile(OSSBucket bucket, String key) {
		return new OSSFile(bucket, key);
	}
}
