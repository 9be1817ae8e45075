/*
 * Opens SQLite databases that ship in the app's assets and keeps one shared manager for them.
 * getDatabase returns a cached handle by name if it is still open. Otherwise it copies the asset
 * into the app's databases directory, but only when no file is there yet, and opens that copy
 * read-write. getManager falls back to the application's static context when initManager was never
 * called. The static methods and getDatabase are synchronized, so the name-to-database map is only
 * read or written under the instance lock.
 */
package com.lanvinex.gztwoa.data_stroage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanvinex.gztwoa.application.GZTWOAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * assets中的数据库：首次使用时复制到应用的databases目录，按名称缓存已打开的数据库
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager mInstance;
	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		// Keeping the application context instead of the caller's means the static instance does
		// not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized void initManager(Context context) {
		if (mInstance == null)
			mInstance = new AssetsDatabaseManager(context);
	}

	/**
	 * 未调用initManager时使用Application的context
	 */
	public static synchronized AssetsDatabaseManager getManager() {
		if (mInstance == null)
			initManager(GZTWOAApplication.context);
		return mInstance;
	}

	/**
	 * 打开assets/dbName的副本，复制失败时返回null
	 */
	public synchronized SQLiteDatabase getDatabase(String dbName) {
		// A cached handle that has since been closed is not returned; the database is reopened
		// from its file and replaces the map entry.
		SQLiteDatabase db = databases.get(dbName);
		if (db != null && db.isOpen())
			return db;
		File file = context.getDatabasePath(dbName);
		// An existing file is used as it is, even if the asset has changed since it was copied.
		if (!file.exists() && !copyAssetsToFile(dbName, file))
			return null;
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		databases.put(dbName, db);
		return db;
	}

	private boolean copyAssetsToFile(String assetName, File file) {
		// The result of mkdirs is ignored. If the directory is still missing, FileOutputStream
		// throws FileNotFoundException, which is an IOException, so the catch branch deletes the
		// file and returns false.
		file.getParentFile().mkdirs();
		try {
			InputStream in = context.getAssets().open(assetName);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// 不留下不完整的副本
			file.delete();
			return false;
		}
	}
}
