/*
 * Reports where external storage is and how much free space it has.
 */
package com.melneza.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SdCardHelper {
	private static String mSdCardPath = "";

	public static boolean sdCardIsExist()
	{
		String strSDCardPath = getSdCardPath();

		// True whenever getSdCardPath yields any non-empty path, including the data-directory
		// fallback.
		return (strSDCardPath != null && !strSDCardPath.isEmpty());
	}

	public static String getSdCardPath()
	{
		// Returns mSdCardPath when it is non-empty; otherwise the external storage path, or the
		// data directory path if that is empty.
		String strPath = mSdCardPath;
		if(strPath == null || strPath.isEmpty())
		{
			String strInnerPath =  Environment.getDataDirectory().getPath();

			String strSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if(strSDCardPath == null || strSDCardPath.isEmpty())
			{
				strPath = strInnerPath;
			}
			else
			{
				strPath = strSDCardPath;
			}
		}
		
		return strPath;
	}

	/**
	 * 获取SDCard的剩余空间大小 :返回一个long型值，为MB.
	 */
	public static long getSDCardFreeSize() {
		// 取得sd卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Free bytes are available blocks times block size, floored to whole MB; e.g. 100000
		// blocks of 4096 bytes give 409600000 bytes, which is 390 MB.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回单位为MB
		return (freeBlocks * blockSize) / 1024 / 1024;
	}

}
