/*
 * Static image helpers that share no state: building a QR code bitmap, JPEG-encoding a bitmap,
 * returning a pictures directory, and grouping MediaStore images by album for a picker.
 */
package com.lanvinex.gztwoa.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ImageUtil {
	/**
	 * getImages4Choice中包含全部图片的相册名
	 */
	private static final String ALBUM_ALL = "所有的";

	/**
	 * 生成sizePx×sizePx的黑白二维码（UTF-8），生成失败返回null
	 */
	public static Bitmap createQRCode(String content, int sizePx) {
		// Without this hint the writer would encode non-ASCII content in its default character set
		// instead of UTF-8.
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// The matrix can be larger than requested when the code needs more modules than sizePx
		// allows, so the bitmap is sized from the matrix itself.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Rows are stored one after another, so (x, y) sits at index y*width + x; e.g. in
				// a 200-wide matrix, (3, 2) is index 403. Set modules become opaque black and all
				// others opaque white.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Bitmap转JPEG字节（上传头像用）
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail at the cost of file size; JPEG keeps no alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 拍照图片的保存目录，不存在时创建
	 */
	public static String getImageSavePath(Context context) {
		// This returns null when shared storage is not available, and the internal files directory
		// is used instead.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		// The result of mkdirs is not checked; it also returns false when the directory already
		// exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 相册名 → 图片路径（按添加时间倒序）；ALBUM_ALL对应所有图片
	 */
	public static TreeMap<String, ArrayList<String>> getImages4Choice(Context context) {
		// A TreeMap keeps album names sorted in natural String order.
		TreeMap<String, ArrayList<String>> albums = new TreeMap<String, ArrayList<String>>();
		ArrayList<String> all = new ArrayList<String>();
		// The all-images entry is added before the query, so it exists even when the cursor is
		// null or empty.
		albums.put(ALBUM_ALL, all);
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null)
			return albums;
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String album = cursor.getString(1);
				if (path == null)
					continue;
				all.add(path);
				// Images with no bucket name appear only under the all-images entry. A real album
				// whose name equals ALBUM_ALL is merged into that entry rather than listed on its
				// own.
				if (album == null || ALBUM_ALL.equals(album))
					continue;
				ArrayList<String> paths = albums.get(album);
				if (paths == null) {
					paths = new ArrayList<String>();
					albums.put(album, paths);
				}
				paths.add(path);
			}
		} finally {
			cursor.close();
		}
		return albums;
	}
}
