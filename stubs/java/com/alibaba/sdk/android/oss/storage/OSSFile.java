// Stand-in for the Aliyun OSS Android SDK 1.x, which no registry serves: one object of a bucket, stored as the file
// <bucket folder>/<key>. Transfers run on a background thread and report to their callback from it.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSFile {

	private final File object;
	private final String key;
	private File uploadFile;
	private String contentType;

	public OSSFile(OSSBucket bucket, String key) {
		this.object = new File(bucket.folder, key);
		this.key = key;
	}

	public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		this.uploadFile = file;
		// The content type is stored but nothing here reads it, whereas the real SDK sends it as
		// the object's Content-Type.
		this.contentType = contentType;
	}

	public void ResumableUploadInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The copy always starts from byte zero and keeps no checkpoint, so unlike the
					// real resumable transfer an interrupted upload does not resume where it
					// stopped.
					copy(uploadFile, object, new Progress() {
						@Override
						public void on(int done, int total) {
							callback.onProgress(key, done, total);
						}
					});
					callback.onSuccess(key);
				} catch (IOException e) {
					callback.onFailure(key, new OSSException("Upload of " + key + " failed", e));
				}
			}
		}).start();
	}

	public void ResumableDownloadToInBackground(final String localPath, final GetFileCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!object.isFile()) {
					callback.onFailure(key, new OSSException("No object " + key + " in the bucket"));
					return;
				}
				try {
					copy(object, new File(localPath), new Progress() {
						@Override
						public void on(int done, int total) {
							callback.onProgress(key, done, total);
						}
					});
					callback.onSuccess(key, localPath);
				} catch (IOException e) {
					callback.onFailure(key, new OSSException("Download of " + key + " failed", e));
				}
			}
		}).start();
	}

	private interface Progress {
		void on(int done, int total);
	}

	/** Copies through a temporary file beside the target, so the target never holds a partial copy. */
	private static void copy(File from, File to, Progress progress) throws IOException {
		File parent = to.getAbsoluteFile().getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create " + parent);
		}
		File temp = new File(to.getPath() + ".part");
		int total = (int) from.length();
		int done = 0;
		byte[] buffer = new byte[8192];
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(temp)) {
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
				done += n;
				progress.on(done, total);
			}
		}
		if (!temp.renameTo(to)) {
			temp.delete();
			throw new IOException("Cannot write " + to);
		}
	}
}
