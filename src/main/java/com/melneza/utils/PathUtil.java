/*
 * A lazily created singleton for the voice directory under the app's internal files dir.
 * getInstance takes its context from the application class, so that static context must be set
 * before the first call.
 */
package com.melneza.utils;

import android.content.Context;

import com.lanvinex.gztwoa.application.GZTWOAApplication;

import java.io.File;

/**
 * 应用文件目录下的存放路径
 */
public class PathUtil {
	private static PathUtil instance;
	private final File voicePath;

	private PathUtil(Context context) {
		voicePath = new File(context.getFilesDir(), "voice");
	}

	public static synchronized PathUtil getInstance() {
		if (instance == null)
			instance = new PathUtil(GZTWOAApplication.context);
		return instance;
	}

	/**
	 * 语音文件目录，不存在时创建
	 */
	public File getVoicePath() {
		if (!voicePath.exists())
			voicePath.mkdirs();
		return voicePath;
	}
}
