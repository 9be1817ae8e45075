package com.melneza.xmpp.chat;

/** 语音消息：OSS 上的文件名、本机文件和时长（秒） */
public class VoiceMessageBody extends MessageBody {

	/** 下载进度回调 */
	public interface DownloadCallback {
		void onProgress(int percent, String info);

		void onError(int code, String info);
	}

	String fileName;
	String localUrl;
	int length;

	/** 不随消息保存或发送 */
	public transient DownloadCallback downloadCallback;

	/** 本机文件路径，尚未下载时为 "" */
	public String getLocalUrl() {
		return localUrl == null ? "" : localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLength() {
		return length;
	}
}
